package syvilor.network.search;

import syvilor.loot.search.CorpseSearchManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class CancelCorpseSearchPacketHandler {

    /** Cancels the search of the corpse, but only when the sender is the one searching it. */
    public static void handle(CancelCorpseSearchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!CorpseSearchManager.isSearchingBy(packet.entityId(), player.getUUID())) return;
            CorpseSearchManager.cancelSearch(packet.entityId(), "cancelled");
        });
    }
}
