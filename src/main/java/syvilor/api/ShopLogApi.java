/*
 * Packs a purchase into JSON on the calling thread and posts it on a background task through one
 * shared HttpClient that carries the mod API key header. Nothing reaches the caller: a 404 is
 * dropped silently, other non-200 replies are logged as warnings with their body, and exceptions
 * are logged as errors.
 */
package syvilor.api;

import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Fire-and-forget report of a game-shop purchase to the site's /internal/game-shop/purchase-log. */
public final class ShopLogApi {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Its 10 second limit covers only connecting, while the 15 second per-request limit covers
     * waiting for the reply.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private static final String URL = ApiConfig.BASE_URL + "/internal/game-shop/purchase-log";

    private ShopLogApi() {}

    /** Logs a purchase for the bought product. Errors are absorbed; never throws. */
    public static void record(ServerPlayer player, String productKey, String productName,
                              int priceBs, int quantity) {
        if (!ApiConfig.isConfigured()) {
            return;
        }

        UUID uuid = player.getUUID();
        JsonObject body = new JsonObject();
        body.addProperty("uuid", uuid.toString());
        body.addProperty("productKey", productKey);
        body.addProperty("productName", productName);
        body.addProperty("priceBs", priceBs);
        // A quantity of 0 or -3 is sent as 1.
        body.addProperty("quantity", Math.max(1, quantity));
        // Made fresh on each call from a random UUID with its dashes removed, giving 32 hex
        // characters.
        body.addProperty("requestId", UUID.randomUUID().toString().replace("-", ""));

        // No executor is given, so this runs on the common fork-join pool and record returns
        // before the request finishes.
        CompletableFuture.runAsync(() -> send(uuid, productKey, body));
    }

    private static void send(UUID uuid, String productKey, JsonObject body) {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(URL))
                    .timeout(Duration.ofSeconds(15))
                    .header("Content-Type", "application/json")
                    .header("X-Mod-Api-Key", ApiConfig.MOD_API_KEY)
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();

            // A timeout here throws and lands in the catch below.
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());

            if (response.statusCode() == 404) {
                return;
            }
            if (response.statusCode() != 200) {
                LOGGER.warn("Shop purchase log for {} ({}) returned {}: {}",
                        uuid, productKey, response.statusCode(), response.body());
            }
        } catch (Exception e) {
            LOGGER.error("Shop purchase log failed for {} ({})", uuid, productKey, e);
        }
    }
}
