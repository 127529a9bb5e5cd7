package syvilor.network.equipment.backpack;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveBackpackToPocketPacketHandler {

    /**
     * Moves an item from the worn backpack into a pocket, as
     * {@link ContainerAutoPlace#moveGridToPocket} describes.
     */
    public static void handle(MoveBackpackToPocketPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveGridToPocket((ServerPlayer) context.player(),
                "BACKPACK", packet.backpackX(), packet.backpackY(), packet.pocketSlot()));
    }
}
