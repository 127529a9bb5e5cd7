package syvilor.network.grid;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveRigItemIntoContainerPacketHandler {

    /**
     * Puts an item from the worn rig into a container item lying in one of the player's grids,
     * a world container or a corpse's rig or backpack, as
     * {@link ContainerAutoPlace#moveIntoContainer} describes.
     */
    public static void handle(MoveRigItemIntoContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveIntoContainer((ServerPlayer) context.player(),
                "RIG", packet.rigX(), packet.rigY(), packet.targetZone(),
                packet.targetCorpseEntityId(), packet.targetContainerPos(),
                packet.containerX(), packet.containerY(), packet.rotated()));
    }
}
