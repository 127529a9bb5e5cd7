package syvilor.network.lootcontainer;

import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Opens a container worn in one of the sender's equipment slots. One that was never searched
 * (picked up from a corpse or the ground, say) is searched first, as any loot container is.
 */
public class OpenPlayerContainerPacketHandler {

    public static void handle(OpenPlayerContainerPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)
                    || !(player.level() instanceof ServerLevel level)) return;
            if (pkt.slotType() == null) return;
            PlayerHeldContainer container = PlayerHeldContainer.resolve(player, pkt.slotType());
            if (container == null) return;

            BlockPos refPos = PlayerContainerRef.of(player.getId(), pkt.slotType());
            ContainerSearchState searchState = container.getSearchState();
            if (searchState == ContainerSearchState.SEARCHED
                    || searchState == ContainerSearchState.LOOTED
                    || searchState == ContainerSearchState.EMPTY) {
                PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(refPos,
                        container.getInventory().saveNBT(player.registryAccess()),
                        container.typeName(), container.gridWidth(), container.gridHeight(),
                        container.layout()));
            } else if (!SearchManager.isSearching(refPos)) {
                // Only the owner ever addresses this container, so a search already running is
                // theirs and is left to finish.
                SearchManager.startPlayerHeldSearch(player, level, refPos, pkt.slotType());
            }
        });
    }
}
