package syvilor.network.equipment.rig;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveRigToPocketPacketHandler {

    /**
     * Moves an item from the worn tactical rig into a pocket, as
     * {@link ContainerAutoPlace#moveGridToPocket} describes.
     */
    public static void handle(MoveRigToPocketPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveGridToPocket((ServerPlayer) context.player(),
                "RIG", packet.rigX(), packet.rigY(), packet.pocketSlot()));
    }
}
