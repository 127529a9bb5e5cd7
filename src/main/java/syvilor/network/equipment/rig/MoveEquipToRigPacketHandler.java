package syvilor.network.equipment.rig;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveEquipToRigPacketHandler {

    /**
     * Moves the item worn in an equipment slot into the worn tactical rig, as
     * {@link ContainerAutoPlace#moveEquipToGrid} describes.
     */
    public static void handle(MoveEquipToRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveEquipToGrid((ServerPlayer) context.player(),
                packet.slot(), "RIG", packet.rigX(), packet.rigY(), packet.rotated()));
    }
}
