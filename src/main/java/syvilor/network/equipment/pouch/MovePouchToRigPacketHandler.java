package syvilor.network.equipment.pouch;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePouchToRigPacketHandler {

    /**
     * Moves an item from the worn pouch into the worn tactical rig, as
     * {@link ContainerAutoPlace#moveBetweenGrids} describes.
     */
    public static void handle(MovePouchToRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveBetweenGrids((ServerPlayer) context.player(),
                "POUCH", packet.pouchX(), packet.pouchY(),
                "RIG", packet.rigX(), packet.rigY(), packet.rotated()));
    }
}
