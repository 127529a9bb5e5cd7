package syvilor.network.lootcontainer;

import syvilor.network.stash.RaidStashGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Opens a container item kept in the sender's stash in the loot container screen. It is the
 * player's own, so there is nothing to search; the stash guard applies as for the stash itself.
 */
public class OpenStashItemContainerPacketHandler {

    public static void handle(OpenStashItemContainerPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (RaidStashGuard.blocks(player)) return;
            StashItemContainerHandle container = StashItemContainerHandle.resolve(player, pkt.stashX(), pkt.stashY());
            if (container == null) return;
            BlockPos refPos = StashItemContainerRef.of(pkt.stashX(), pkt.stashY());
            PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(refPos,
                    container.getInventory().saveNBT(player.registryAccess()),
                    container.typeName(), container.gridWidth(), container.gridHeight(),
                    container.layout()));
        });
    }
}
