// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui.screens.inventory;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

/** The player's vanilla inventory screen; the mod only uses its entity preview, which draws nothing here. */
public class InventoryScreen {
	public static void renderEntityInInventory(GuiGraphics guiGraphics, float x, float y, float scale, Vector3f translate,
			Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
	}
}
