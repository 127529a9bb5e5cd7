/*
 * Receives the stash-to-pocket request and passes it to ContainerAutoPlace with "STASH" named as
 * the source grid.
 */
package syvilor.network.equipment.pocket;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveToPocketPacketHandler {

    /**
     * Moves a stash item into a pocket, as {@link ContainerAutoPlace#moveGridToPocket} describes.
     */
    public static void handle(MoveToPocketPacket packet, IPayloadContext context) {
        // enqueueWork defers the move from the network thread to the main game thread; the cast
        // assumes the sending player is a ServerPlayer.
        context.enqueueWork(() -> ContainerAutoPlace.moveGridToPocket((ServerPlayer) context.player(),
                "STASH", packet.stashX(), packet.stashY(), packet.pocketSlot()));
    }
}
