package syvilor.network.equipment.pouch;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePocketToPouchPacketHandler {

    /**
     * Moves the item in a pocket into the worn pouch, as
     * {@link ContainerAutoPlace#movePocketToGrid} describes.
     */
    public static void handle(MovePocketToPouchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.movePocketToGrid((ServerPlayer) context.player(),
                packet.pocketSlot(), "POUCH", packet.pouchX(), packet.pouchY(), packet.rotated()));
    }
}
