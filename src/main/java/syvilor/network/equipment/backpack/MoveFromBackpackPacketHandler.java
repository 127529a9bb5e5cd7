package syvilor.network.equipment.backpack;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveFromBackpackPacketHandler {

    /**
     * Moves an item out of the worn backpack into the stash, as
     * {@link ContainerAutoPlace#moveBetweenGrids} describes.
     */
    public static void handle(MoveFromBackpackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveBetweenGrids((ServerPlayer) context.player(),
                "BACKPACK", packet.backpackX(), packet.backpackY(),
                "STASH", packet.stashX(), packet.stashY(), packet.rotated()));
    }
}
