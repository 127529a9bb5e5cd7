package syvilor.network.equipment.rig;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveToRigPacketHandler {

    /**
     * Moves a stash item into the worn tactical rig, as
     * {@link ContainerAutoPlace#moveBetweenGrids} describes.
     */
    public static void handle(MoveToRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveBetweenGrids((ServerPlayer) context.player(),
                "STASH", packet.stashX(), packet.stashY(),
                "RIG", packet.rigX(), packet.rigY(), packet.rotated()));
    }
}
