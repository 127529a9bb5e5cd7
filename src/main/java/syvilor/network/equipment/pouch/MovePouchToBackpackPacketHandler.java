package syvilor.network.equipment.pouch;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePouchToBackpackPacketHandler {

    /**
     * Moves an item from the worn pouch into the worn backpack, as
     * {@link ContainerAutoPlace#moveBetweenGrids} describes.
     */
    public static void handle(MovePouchToBackpackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveBetweenGrids((ServerPlayer) context.player(),
                "POUCH", packet.pouchX(), packet.pouchY(),
                "BACKPACK", packet.backpackX(), packet.backpackY(), packet.rotated()));
    }
}
