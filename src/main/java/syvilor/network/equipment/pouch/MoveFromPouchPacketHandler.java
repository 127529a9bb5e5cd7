package syvilor.network.equipment.pouch;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveFromPouchPacketHandler {

    /**
     * Moves an item out of the worn pouch into the stash, as
     * {@link ContainerAutoPlace#moveBetweenGrids} describes.
     */
    public static void handle(MoveFromPouchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveBetweenGrids((ServerPlayer) context.player(),
                "POUCH", packet.pouchX(), packet.pouchY(),
                "STASH", packet.stashX(), packet.stashY(), packet.rotated()));
    }
}
