package syvilor.network.equipment.pouch;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveRigToPouchPacketHandler {

    /**
     * Moves an item from the worn tactical rig into the worn pouch, as
     * {@link ContainerAutoPlace#moveBetweenGrids} describes.
     */
    public static void handle(MoveRigToPouchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveBetweenGrids((ServerPlayer) context.player(),
                "RIG", packet.rigX(), packet.rigY(),
                "POUCH", packet.pouchX(), packet.pouchY(), packet.rotated()));
    }
}
