package syvilor.client.screen.lobby;

import syvilor.client.GuiModelRenderState;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Player;

/**
 * Draws a squad member's player model standing at a slot, as the inventory screens draw the
 * paper doll.
 */
public final class LobbySquadSlotRenderer {

    private LobbySquadSlotRenderer() {}

    /**
     * Feet at (x, y), turned to rotationDeg. The player's rotation is overwritten only for this
     * draw and restored afterwards.
     */
    public static void renderPlayerModel(GuiGraphics g, int x, int y, float rotationDeg, Player player, int scale) {
        float oldYaw = player.getYRot();
        float oldPitch = player.getXRot();
        float oldBodyYaw = player.yBodyRot;
        float oldBodyYawO = player.yBodyRotO;
        float oldHeadYaw = player.yHeadRot;
        float oldHeadYawO = player.yHeadRotO;
        try {
            player.setXRot(0);
            player.setYRot(rotationDeg);
            player.yBodyRot = rotationDeg;
            player.yBodyRotO = rotationDeg;
            player.yHeadRot = rotationDeg;
            player.yHeadRotO = rotationDeg;
            // Rotating by PI around Z turns the model upright in GUI space, where y points down.
            Quaternionf modelRotation = new Quaternionf().rotateZ((float) Math.PI);
            GuiModelRenderState.begin();
            try {
                InventoryScreen.renderEntityInInventory(g, x, y, scale, new Vector3f(), modelRotation,
                        new Quaternionf(), player);
            } finally {
                GuiModelRenderState.end();
            }
        } finally {
            player.setYRot(oldYaw);
            player.setXRot(oldPitch);
            player.yBodyRot = oldBodyYaw;
            player.yBodyRotO = oldBodyYawO;
            player.yHeadRot = oldHeadYaw;
            player.yHeadRotO = oldHeadYawO;
        }
    }
}
