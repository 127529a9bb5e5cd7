package syvilor.network.equipment.backpack;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePocketToBackpackPacketHandler {

    /**
     * Moves the item in a pocket into the worn backpack, as
     * {@link ContainerAutoPlace#movePocketToGrid} describes.
     */
    public static void handle(MovePocketToBackpackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.movePocketToGrid((ServerPlayer) context.player(),
                packet.pocketSlot(), "BACKPACK", packet.backpackX(), packet.backpackY(), packet.rotated()));
    }
}
