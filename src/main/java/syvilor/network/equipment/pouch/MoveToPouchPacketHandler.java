/*
 * Receives the stash-to-pouch request and passes it to ContainerAutoPlace with "STASH" as the
 * source grid and "POUCH" as the target grid.
 */
package syvilor.network.equipment.pouch;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveToPouchPacketHandler {

    /**
     * Moves a stash item into the worn pouch, as
     * {@link ContainerAutoPlace#moveBetweenGrids} describes.
     */
    public static void handle(MoveToPouchPacket packet, IPayloadContext context) {
        // The move runs later on the main game thread through enqueueWork, and the cast assumes
        // the sender is a ServerPlayer.
        context.enqueueWork(() -> ContainerAutoPlace.moveBetweenGrids((ServerPlayer) context.player(),
                "STASH", packet.stashX(), packet.stashY(),
                "POUCH", packet.pouchX(), packet.pouchY(), packet.rotated()));
    }
}
