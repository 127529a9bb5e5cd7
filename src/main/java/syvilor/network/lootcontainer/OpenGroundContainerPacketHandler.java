/*
 * Handles a client's request to open a container item on the ground. It checks that the entity
 * exists and is a GroundLootEntity within reach. A searched, looted or empty container opens at
 * once. A container already being searched is cancelled for its own searcher and refused to anyone
 * else; otherwise a new search starts. Every path keys on the synthetic BlockPos from
 * GroundContainerRef, so search sessions and later packets address the same container.
 */
package syvilor.network.lootcontainer;

import syvilor.entity.GroundLootEntity;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchManager;
import syvilor.loot.search.SearchSession;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Validates and opens a container item lying on the ground, searching it first if needed. */
public class OpenGroundContainerPacketHandler {

    public static void handle(OpenGroundContainerPacket pkt, IPayloadContext ctx) {
        // enqueueWork runs the body on the main server thread, where touching the level and its
        // entities is allowed.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)
                    || !(player.level() instanceof ServerLevel level)) return;
            if (!(level.getEntity(pkt.entityId()) instanceof GroundLootEntity ground)) return;
            // Uses the same reach limit that ContainerResolver applies to later packets on this
            // container.
            if (ground.distanceTo(player) > ContainerResolver.MAX_REACH) return;

            // Built from the entity id, so it decodes back to this entity in ContainerResolver and
            // keys the same search session.
            BlockPos refPos = GroundContainerRef.of(pkt.entityId());
            ContainerSearchState searchState = ground.getSearchState();
            // These three states skip the search; any other state leads to the search branches
            // below.
            if (searchState == ContainerSearchState.SEARCHED
                    || searchState == ContainerSearchState.LOOTED
                    || searchState == ContainerSearchState.EMPTY) {
                GroundContainerHandle container = GroundContainerHandle.resolve(player, pkt.entityId());
                // resolve returns null if the entity is gone, or if its item is no container or
                // has no grid, and then nothing is sent.
                if (container == null) return;
                PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(refPos,
                        container.getInventory().saveNBT(player.registryAccess()),
                        container.typeName(), container.gridWidth(), container.gridHeight(),
                        container.layout()));
            } else if (SearchManager.isSearching(refPos)) {
                SearchSession session = SearchManager.getSession(refPos);
                // Passing true shows the message on the action bar rather than in chat.
                if (session != null && session.playerId.equals(player.getUUID()))
                    SearchManager.cancelSearch(refPos, "cancelled");
                else
                    player.displayClientMessage(Component.literal(
                            "Container is being searched."), true);
            } else {
                SearchManager.startGroundSearch(player, level, refPos, ground);
            }
        });
    }
}
