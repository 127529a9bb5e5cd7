package syvilor.network.equipment.rig;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveInsideRigPacketHandler {

    /**
     * Moves an item to another cell of the worn tactical rig, as
     * {@link ContainerAutoPlace#moveInsideGrid} describes.
     */
    public static void handle(MoveInsideRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveInsideGrid((ServerPlayer) context.player(),
                "RIG", packet.fromX(), packet.fromY(), packet.toX(), packet.toY(), packet.rotated()));
    }
}
