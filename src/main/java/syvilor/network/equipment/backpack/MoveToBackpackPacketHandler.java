/*
 * Server handler that turns a stash-to-backpack request into a grid-to-grid move, naming the stash
 * as source and the backpack as target.
 */
package syvilor.network.equipment.backpack;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveToBackpackPacketHandler {

    /**
     * Moves a stash item into the worn backpack, as
     * {@link ContainerAutoPlace#moveBetweenGrids} describes.
     */
    public static void handle(MoveToBackpackPacket packet, IPayloadContext context) {
        // enqueueWork defers the move to the main server thread, so it runs in step with other
        // game logic rather than on the network thread.
        context.enqueueWork(() -> ContainerAutoPlace.moveBetweenGrids((ServerPlayer) context.player(),
                "STASH", packet.stashX(), packet.stashY(),
                "BACKPACK", packet.backpackX(), packet.backpackY(), packet.rotated()));
    }
}
