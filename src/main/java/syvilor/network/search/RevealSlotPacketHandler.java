package syvilor.network.search;

import syvilor.loot.search.SearchManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class RevealSlotPacketHandler {

    /** Queues one slot, or every hidden slot, of the sender's running search for revealing. */
    public static void handle(RevealSlotPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // SearchManager checks that the session is the sender's own.
            SearchManager.requestReveal(player, packet.pos(), packet.gridX(), packet.gridY(), packet.all());
        });
    }
}
