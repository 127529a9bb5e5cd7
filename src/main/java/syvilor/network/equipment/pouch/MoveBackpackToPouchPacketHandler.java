package syvilor.network.equipment.pouch;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveBackpackToPouchPacketHandler {

    /**
     * Moves an item from the worn backpack into the worn pouch, as
     * {@link ContainerAutoPlace#moveBetweenGrids} describes.
     */
    public static void handle(MoveBackpackToPouchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveBetweenGrids((ServerPlayer) context.player(),
                "BACKPACK", packet.backpackX(), packet.backpackY(),
                "POUCH", packet.pouchX(), packet.pouchY(), packet.rotated()));
    }
}
