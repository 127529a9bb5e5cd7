package syvilor.network.equipment.backpack;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveBackpackToRigPacketHandler {

    /**
     * Moves an item from the worn backpack into the worn tactical rig, as
     * {@link ContainerAutoPlace#moveBetweenGrids} describes.
     */
    public static void handle(MoveBackpackToRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveBetweenGrids((ServerPlayer) context.player(),
                "BACKPACK", packet.backpackX(), packet.backpackY(),
                "RIG", packet.rigX(), packet.rigY(), packet.rotated()));
    }
}
