package syvilor.network.equipment.rig;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePocketToRigPacketHandler {

    /**
     * Moves the item in a pocket into the worn tactical rig, as
     * {@link ContainerAutoPlace#movePocketToGrid} describes.
     */
    public static void handle(MovePocketToRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.movePocketToGrid((ServerPlayer) context.player(),
                packet.pocketSlot(), "RIG", packet.rigX(), packet.rigY(), packet.rotated()));
    }
}
