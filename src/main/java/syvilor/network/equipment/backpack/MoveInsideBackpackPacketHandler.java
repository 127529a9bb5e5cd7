package syvilor.network.equipment.backpack;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveInsideBackpackPacketHandler {

    /**
     * Moves an item to another cell of the worn backpack, as
     * {@link ContainerAutoPlace#moveInsideGrid} describes.
     */
    public static void handle(MoveInsideBackpackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveInsideGrid((ServerPlayer) context.player(),
                "BACKPACK", packet.fromX(), packet.fromY(), packet.toX(), packet.toY(), packet.rotated()));
    }
}
