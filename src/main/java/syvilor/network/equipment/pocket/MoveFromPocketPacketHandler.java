package syvilor.network.equipment.pocket;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveFromPocketPacketHandler {

    /**
     * Moves the item in a pocket into the stash, as
     * {@link ContainerAutoPlace#movePocketToGrid} describes.
     */
    public static void handle(MoveFromPocketPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.movePocketToGrid((ServerPlayer) context.player(),
                packet.pocketSlot(), "STASH", packet.stashX(), packet.stashY(), packet.rotated()));
    }
}
