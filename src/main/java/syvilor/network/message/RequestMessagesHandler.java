package syvilor.network.message;

import syvilor.api.MessageApi;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Answers an inbox request with the player's message history from the web backend.
 */
public class RequestMessagesHandler {

    public static void handle(RequestMessagesPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            MessageApi.sendHistory(player);
        });
    }
}
