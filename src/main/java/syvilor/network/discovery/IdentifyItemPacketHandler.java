package syvilor.network.discovery;

import syvilor.discovery.ItemIdentifyManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class IdentifyItemPacketHandler {

    /**
     * Starts identifying the item for the sender. ItemIdentifyManager ignores items already
     * discovered and unknown ids, and reports progress back itself.
     */
    public static void handle(IdentifyItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            ItemIdentifyManager.begin(player, packet.itemId());
        });
    }
}
