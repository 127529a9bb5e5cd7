package syvilor.network.equipment.pouch;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePouchToPocketPacketHandler {

    /**
     * Moves an item from the worn pouch into a pocket, as
     * {@link ContainerAutoPlace#moveGridToPocket} describes.
     */
    public static void handle(MovePouchToPocketPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveGridToPocket((ServerPlayer) context.player(),
                "POUCH", packet.pouchX(), packet.pouchY(), packet.pocketSlot()));
    }
}
