package syvilor.network.discovery;

import syvilor.discovery.ItemIdentifyManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class CancelIdentifyPacketHandler {

    /** Stops the sender's identification, if one is running; the client is told it was cancelled. */
    public static void handle(CancelIdentifyPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            ItemIdentifyManager.cancel(player, "cancelled");
        });
    }
}
