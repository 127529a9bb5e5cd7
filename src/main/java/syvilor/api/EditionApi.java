package syvilor.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.network.edition.SyncEditionPacket;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Which game edition a player owns, as the web backend reports it. Editions are tiers 1..3; 0 is
 * "no edition". A player counts as owning nothing until the backend says otherwise, and any
 * failure or missing answer leaves them at 0.
 */
public final class EditionApi {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private static final String API_URL = ApiConfig.BASE_URL + "/internal/edition";
    private static final int MAX_TIER = 3;

    /** Owned tiers of online players, as last answered by the backend. */
    private static final Map<UUID, Integer> OWNED = new ConcurrentHashMap<>();

    private EditionApi() {}

    /** The edition tier a shop product stands for, or 0 for products that are not editions. */
    public static int tierOf(String productKey) {
        if (productKey == null) return 0;
        return switch (productKey) {
            case "left_behind_edition" -> 1;
            case "prepare_for_extraction_edition" -> 2;
            case "edge_of_darkness_edition" -> 3;
            default -> 0;
        };
    }

    public static int ownedTier(UUID player) {
        return OWNED.getOrDefault(player, 0);
    }

    /** Drops the cached tier, so the next login asks the backend again. */
    public static void forget(UUID player) {
        OWNED.remove(player);
    }

    /** Asks the backend for the player's edition and sends the result to their client. */
    public static void sync(ServerPlayer player) {
        UUID uuid = player.getUUID();
        if (!ApiConfig.isConfigured()) {
            PacketDistributor.sendToPlayer(player, new SyncEditionPacket(ownedTier(uuid)));
            return;
        }
        CompletableFuture.runAsync(() -> {
            int tier = 0;
            try {
                JsonObject json = new JsonObject();
                json.addProperty("uuid", uuid.toString());
                HttpRequest req = HttpRequest.newBuilder()
                        .uri(URI.create(API_URL))
                        .timeout(Duration.ofSeconds(15))
                        .header("Content-Type", "application/json")
                        .header("X-Mod-Api-Key", ApiConfig.MOD_API_KEY)
                        .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
                        .build();
                HttpResponse<String> response = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() == 200) {
                    tier = tierFrom(response.body());
                } else if (response.statusCode() != 404) {
                    LOGGER.warn("Edition lookup for {} returned {}: {}", uuid, response.statusCode(), response.body());
                }
            } catch (Exception e) {
                LOGGER.error("Edition lookup failed for {}", uuid, e);
            }
            int owned = tier;
            player.server.execute(() -> {
                if (owned > 0) OWNED.put(uuid, owned);
                else OWNED.remove(uuid);
                PacketDistributor.sendToPlayer(player, new SyncEditionPacket(owned));
            });
        });
    }

    /** The reply's tier field within 0..3; 0 when absent or unreadable. */
    private static int tierFrom(String body) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            if (!json.has("tier") || json.get("tier").isJsonNull()) return 0;
            return Math.max(0, Math.min(MAX_TIER, json.get("tier").getAsInt()));
        } catch (Exception e) {
            return 0;
        }
    }
}
