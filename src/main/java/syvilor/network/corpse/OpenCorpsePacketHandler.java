/*
 * Server side of opening a corpse. First it checks that the sender is a server player in a server
 * level, that the id names a corpse and that the corpse is within 2 blocks. Then it acts on the
 * corpse's search state. A searched, looted or empty corpse opens at once with its full snapshot.
 * A corpse already being searched is cancelled or refused, and in any other state a new search
 * starts.
 */
package syvilor.network.corpse;

import syvilor.entity.CorpseEntity;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.CorpseSearchManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Validates and opens a corpse: straight away once searched, else by searching it. */
public class OpenCorpsePacketHandler {

    private static final double MAX_REACH = 2.0;

    public static void handle(OpenCorpsePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Pattern matching instead of a cast: a player or level that is not server-side ends
            // the request quietly.
            if (!(context.player() instanceof ServerPlayer player)
                    || !(player.level() instanceof ServerLevel level)) return;
            if (!(level.getEntity(packet.entityId()) instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;

            ContainerSearchState searchState = corpse.getSearchState();
            if (searchState == ContainerSearchState.SEARCHED
                    || searchState == ContainerSearchState.LOOTED
                    || searchState == ContainerSearchState.EMPTY) {
                // The snapshot is sent whole, saved with the player's registry access.
                PacketDistributor.sendToPlayer(player, new OpenCorpseLootPayload(
                        corpse.getId(), corpse.getCorpseLabel(),
                        corpse.getSnapshot().saveNBT(player.registryAccess())));
            } else if (CorpseSearchManager.isSearching(packet.entityId())) {
                // The searcher opening it again cancels their own search; anyone else is told it
                // is taken.
                if (CorpseSearchManager.isSearchingBy(packet.entityId(), player.getUUID()))
                    CorpseSearchManager.cancelSearch(packet.entityId(), "cancelled");
                else
                    player.displayClientMessage(Component.literal(
                            "Container is being searched."), true);
            } else {
                // Reached for any state not listed above while no search is running.
                CorpseSearchManager.startSearch(player, level, corpse);
            }
        });
    }
}
