/*
 * Pulls a player's in-game messages from the backend in two ways that share one request helper.
 * sync posts to the claim endpoint and, when entries come back, prints each title in chat.
 * sendHistory posts to the history endpoint and always answers the client with a
 * MessageHistoryPacket, empty when unconfigured or failing. fetch does the blocking HTTP call and
 * parsing, so both callers run it inside CompletableFuture.runAsync and return to the player
 * through player.server.execute.
 */
package syvilor.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.network.message.MessageHistoryPacket;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * In-game messages from the web backend: new ones are announced in chat, and the inbox history
 * is sent to the client on request.
 */
public final class MessageApi {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private static final String BASE_URL = ApiConfig.BASE_URL + "/internal/messages";

    private MessageApi() {}

    /** Fetches the player's unread messages, marking them read, and shows each in chat. */
    public static void sync(ServerPlayer player) {
        // With no backend configured, sync sends nothing at all, unlike sendHistory, which still
        // answers with an empty list.
        if (!ApiConfig.isConfigured()) return;
        CompletableFuture.runAsync(() -> {
            try {
                List<MessageHistoryPacket.Entry> messages = fetch(player, "/claim");
                // An empty claim result schedules nothing on the server thread.
                if (messages.isEmpty()) return;
                player.server.execute(() -> {
                    for (MessageHistoryPacket.Entry m : messages) {
                        player.sendSystemMessage(Component.literal("§e[ข้อความ] §f" + m.title()));
                    }
                });
            } catch (Exception e) {
                // Errors are only logged; the player sees nothing and nothing is retried.
                LOGGER.error("Message sync failed for {}", player.getUUID(), e);
            }
        });
    }

    /** Sends the player's message history (newest first) to their inbox; empty when unavailable. */
    public static void sendHistory(ServerPlayer player) {
        if (!ApiConfig.isConfigured()) {
            PacketDistributor.sendToPlayer(player, new MessageHistoryPacket(List.of()));
            return;
        }
        CompletableFuture.runAsync(() -> {
            List<MessageHistoryPacket.Entry> messages;
            try {
                messages = fetch(player, "/history");
            } catch (Exception e) {
                LOGGER.error("Message history failed for {}", player.getUUID(), e);
                // On any failure the client still gets a packet, just with no entries, so the
                // inbox request is always answered.
                messages = List.of();
            }
            // A separate final variable is needed because messages is assigned in two places and a
            // lambda can only capture an effectively final one.
            List<MessageHistoryPacket.Entry> result = messages;
            player.server.execute(() -> PacketDistributor.sendToPlayer(player, new MessageHistoryPacket(result)));
        });
    }

    private static List<MessageHistoryPacket.Entry> fetch(ServerPlayer player, String path) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", player.getUUID().toString());
        HttpRequest req = HttpRequest.newBuilder()
                .uri(URI.create(BASE_URL + path))
                .timeout(Duration.ofSeconds(15))
                .header("Content-Type", "application/json")
                .header("X-Mod-Api-Key", ApiConfig.MOD_API_KEY)
                .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
                .build();
        HttpResponse<String> response = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
        // Any status but 200 yields an empty list. A 404 counts as no messages and is not logged,
        // while other codes such as 500 are logged with the body.
        if (response.statusCode() != 200) {
            if (response.statusCode() != 404) {
                LOGGER.warn("Messages {} for {} returned {}: {}", path, player.getUUID(), response.statusCode(), response.body());
            }
            return List.of();
        }
        List<MessageHistoryPacket.Entry> out = new ArrayList<>();
        JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
        // A reply without a messages field is an empty result. A messages value that is not an
        // array, or an element that is not an object, throws to the caller.
        if (!root.has("messages")) return out;
        for (JsonElement el : root.getAsJsonArray("messages")) {
            JsonObject m = el.getAsJsonObject();
            // Entries keep the order of the backend's array.
            out.add(new MessageHistoryPacket.Entry(str(m, "id"), str(m, "title"), str(m, "body"), str(m, "createdAt")));
        }
        return out;
    }

    private static String str(JsonObject obj, String field) {
        // Missing or null fields become empty strings, so every Entry gets four non-null values.
        return obj.has(field) && !obj.get(field).isJsonNull() ? obj.get(field).getAsString() : "";
    }
}
