/*
 * Handles a client's request to open a loot container block, on the server thread. The sender must
 * be a server player in a server level, within ContainerResolver.MAX_REACH of the position, and a
 * LootContainerBlockEntity must be there. The block's search state then picks the path: a finished
 * state sends the whole grid, a running search is cancelled or refused, and any other state starts
 * a search through SearchManager.
 */
package syvilor.network.lootcontainer;

import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchManager;
import syvilor.loot.search.SearchSession;
import syvilor.util.InteractionReachUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Validates and opens one loot container block: straight away once searched, else by searching. */
public class OpenLootContainerBlockPacketHandler {

    public static void handle(OpenLootContainerBlockPacket pkt, IPayloadContext ctx) {
        // Level and block entity access is queued onto the server thread rather than done on the
        // network thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)
                    || !(player.level() instanceof ServerLevel level)) return;
            BlockPos pos = pkt.pos();
            // The position comes from the client, so reach is checked before the block there is
            // looked up.
            if (!InteractionReachUtil.canReachBlock(player, pos, ContainerResolver.MAX_REACH)) return;
            if (!(level.getBlockEntity(pos) instanceof LootContainerBlockEntity container)) return;

            ContainerSearchState searchState = container.getSearchState();
            // These three states mean searching is over, so the grid is sent as it is, addressed
            // by the real block position.
            if (searchState == ContainerSearchState.SEARCHED
                    || searchState == ContainerSearchState.LOOTED
                    || searchState == ContainerSearchState.EMPTY) {
                PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(pos,
                        container.getInventory().saveNBT(player.registryAccess()),
                        container.typeName(), container.gridWidth(), container.gridHeight(),
                        container.layout()));
            } else if (SearchManager.isSearching(pos)) {
                SearchSession session = SearchManager.getSession(pos);
                // The searcher opening it again cancels their own search; anyone else is told it
                // is taken.
                if (session != null && session.playerId.equals(player.getUUID()))
                    SearchManager.cancelSearch(pos, "cancelled");
                else
                    player.displayClientMessage(Component.literal(
                            "Container is being searched."), true);
            } else {
                // Fills a never-opened container before its first search; a filled one is kept.
                container.generateLoot();
                // Loot is generated before the search starts, so the search begins on a filled
                // grid.
                SearchManager.startSearch(player, level, pos, container);
            }
        });
    }
}
