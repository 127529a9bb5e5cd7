package syvilor.network.search;

import syvilor.loot.search.SearchManager;
import syvilor.loot.search.SearchSession;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class CancelSearchPacketHandler {

    /** Cancels the search at pos, but only when the sender is the one searching it. */
    public static void handle(CancelSearchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            SearchSession session = SearchManager.getSession(packet.pos());
            if (session == null || !session.playerId.equals(player.getUUID())) return;
            SearchManager.cancelSearch(packet.pos(), "cancelled");
        });
    }
}
