package syvilor.network.equipment.rig;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveFromRigPacketHandler {

    /**
     * Moves an item out of the worn tactical rig into the stash, as
     * {@link ContainerAutoPlace#moveBetweenGrids} describes.
     */
    public static void handle(MoveFromRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveBetweenGrids((ServerPlayer) context.player(),
                "RIG", packet.rigX(), packet.rigY(),
                "STASH", packet.stashX(), packet.stashY(), packet.rotated()));
    }
}
