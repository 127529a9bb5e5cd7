package syvilor.network.equipment.backpack;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveEquipToBackpackPacketHandler {

    /**
     * Moves the item worn in an equipment slot into the worn backpack, as
     * {@link ContainerAutoPlace#moveEquipToGrid} describes.
     */
    public static void handle(MoveEquipToBackpackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveEquipToGrid((ServerPlayer) context.player(),
                packet.slot(), "BACKPACK", packet.backpackX(), packet.backpackY(), packet.rotated()));
    }
}
