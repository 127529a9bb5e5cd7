/*
 * Handles an air-drop open request on the server thread by checking the player, the entity type,
 * landing and reach. It then sends the grid contents, cancels or reports a running search, or
 * starts a new search, all keyed by the drop's synthetic ref position.
 */
package syvilor.network.lootcontainer;

import syvilor.entity.AirDropEntity;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchManager;
import syvilor.loot.search.SearchSession;
import syvilor.raid.RaidInstanceManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Validates and opens one landed air-drop without relying on block geometry. */
public class OpenAirDropPacketHandler {

    /**
     * Maximum entity-to-entity distance in blocks, measured with distanceTo; a drop farther away
     * is ignored with no message.
     */
    private static final double MAX_REACH = 2.0D;

    public static void handle(OpenAirDropPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The level must be a ServerLevel because it is used for the map lookup and to start
            // the search.
            if (!(ctx.player() instanceof ServerPlayer player)
                    || !(player.level() instanceof ServerLevel level)) return;
            Entity entity = player.level().getEntity(pkt.entityId());
            if (!(entity instanceof AirDropEntity drop)) return;
            // Reject early: a not-yet-landed drop must not start a search session.
            if (!drop.hasLanded()) return;
            if (drop.distanceTo(player) > MAX_REACH) return;
            // Reached only after the landed and reach checks, so a rejected request never calls
            // it; the map passed is the one looked up for this level's dimension.
            drop.ensureLoot(RaidInstanceManager.getMapForInstance(level.dimension()));

            BlockPos refPos = AirDropContainerRef.of(pkt.entityId());
            ContainerSearchState searchState = drop.getSearchState();
            // A drop already searched, looted or empty skips the search and has its grid sent at
            // once; resolve re-checks the entity and landing and returns null if either fails.
            if (searchState == ContainerSearchState.SEARCHED
                    || searchState == ContainerSearchState.LOOTED
                    || searchState == ContainerSearchState.EMPTY) {
                AirDropContainerHandle container = AirDropContainerHandle.resolve(player, pkt.entityId());
                if (container == null) return;
                CompoundTag gridNBT = container.getInventory().saveNBT(player.registryAccess());
                PacketDistributor.sendToPlayer(player,
                        new OpenLootContainerPayload(refPos, gridNBT, container.typeName(),
                                container.gridWidth(), container.gridHeight(), container.layout()));
            } else if (SearchManager.isSearching(refPos)) {
                // A repeat request from the player who is searching cancels that search; anyone
                // else gets an action-bar notice instead.
                SearchSession session = SearchManager.getSession(refPos);
                if (session != null && session.playerId.equals(player.getUUID()))
                    SearchManager.cancelSearch(refPos, "cancelled");
                else
                    player.displayClientMessage(Component.literal(
                            "Container is being searched."), true);
            } else {
                SearchManager.startAirDropSearch(player, level, refPos, drop);
            }
        });
    }
}
