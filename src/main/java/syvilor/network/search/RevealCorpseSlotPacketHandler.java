package syvilor.network.search;

import syvilor.loot.search.CorpseSearchManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class RevealCorpseSlotPacketHandler {

    /** Queues one corpse slot, or every searchable one, of the sender's running corpse search. */
    public static void handle(RevealCorpseSlotPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // CorpseSearchManager checks that the session is the sender's own.
            CorpseSearchManager.requestReveal(player, packet.entityId(), packet.zone(),
                    packet.x(), packet.y(), packet.all());
        });
    }
}
