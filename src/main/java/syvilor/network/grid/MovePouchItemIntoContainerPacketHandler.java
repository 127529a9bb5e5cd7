package syvilor.network.grid;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePouchItemIntoContainerPacketHandler {

    /**
     * Puts an item from the worn pouch into a container item lying in one of the player's grids,
     * a world container or a corpse's rig or backpack, as
     * {@link ContainerAutoPlace#moveIntoContainer} describes.
     */
    public static void handle(MovePouchItemIntoContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveIntoContainer((ServerPlayer) context.player(),
                "POUCH", packet.pouchX(), packet.pouchY(), packet.targetZone(),
                packet.targetCorpseEntityId(), packet.targetContainerPos(),
                packet.containerX(), packet.containerY(), packet.rotated()));
    }
}
