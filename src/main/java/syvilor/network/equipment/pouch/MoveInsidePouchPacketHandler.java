package syvilor.network.equipment.pouch;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveInsidePouchPacketHandler {

    /**
     * Moves an item to another cell of the worn pouch, as
     * {@link ContainerAutoPlace#moveInsideGrid} describes.
     */
    public static void handle(MoveInsidePouchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveInsideGrid((ServerPlayer) context.player(),
                "POUCH", packet.fromX(), packet.fromY(), packet.toX(), packet.toY(), packet.rotated()));
    }
}
