package syvilor.network.equipment.pouch;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveEquipToPouchPacketHandler {

    /**
     * Moves the item worn in an equipment slot into the worn pouch, as
     * {@link ContainerAutoPlace#moveEquipToGrid} describes.
     */
    public static void handle(MoveEquipToPouchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveEquipToGrid((ServerPlayer) context.player(),
                packet.slot(), "POUCH", packet.pouchX(), packet.pouchY(), packet.rotated()));
    }
}
