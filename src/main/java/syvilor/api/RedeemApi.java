/*
 * Sends a redeem code with the player's UUID to the backend, reports the outcome to the client
 * and, on success, pulls the rewards. send returns at once; the request runs on a background task,
 * and the result packet and the follow-up GrantApi.sync both run on the server thread. Only status
 * 200 counts as redeemed; any other status is a failure whose text comes from the reply's message
 * field when there is one.
 */
package syvilor.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.network.redeem.RedeemResultPacket;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Redeems a code on the web backend. The rewards of an accepted code arrive as web grants, which
 * are fetched right after.
 */
public final class RedeemApi {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private static final String API_URL = ApiConfig.BASE_URL + "/internal/redeem";

    private RedeemApi() {}

    public static void send(ServerPlayer player, String code) {
        // Without a configured backend the player gets an immediate failure result and no request
        // is made.
        if (!ApiConfig.isConfigured()) {
            PacketDistributor.sendToPlayer(player, new RedeemResultPacket(false, "ไม่สามารถเชื่อมต่อ API ได้"));
            return;
        }
        CompletableFuture.runAsync(() -> {
            try {
                JsonObject json = new JsonObject();
                json.addProperty("uuid", player.getUUID().toString());
                json.addProperty("code", code);
                HttpRequest req = HttpRequest.newBuilder()
                        .uri(URI.create(API_URL))
                        .timeout(Duration.ofSeconds(15))
                        .header("Content-Type", "application/json")
                        .header("X-Mod-Api-Key", ApiConfig.MOD_API_KEY)
                        .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
                        .build();
                HttpResponse<String> response = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
                boolean ok = response.statusCode() == 200;
                // The fallback depends on ok: a 200 without a message shows "Code redeemed", and a
                // 400 without one shows "Invalid or used code".
                String message = message(response.body(), ok ? "Code redeemed" : "Invalid or used code");
                player.server.execute(() -> {
                    PacketDistributor.sendToPlayer(player, new RedeemResultPacket(ok, message));
                    // Grants are fetched only for an accepted code, and only after its result
                    // packet is sent.
                    if (ok) GrantApi.sync(player, false);
                });
            } catch (Exception e) {
                LOGGER.error("Redeem request failed", e);
                // Errors while building or sending the request give a failure result and no grant
                // sync.
                player.server.execute(() -> PacketDistributor.sendToPlayer(player,
                        new RedeemResultPacket(false, "ไม่สามารถเชื่อมต่อ API ได้")));
            }
        });
    }

    /** The reply's message field, or the fallback. */
    private static String message(String body, String fallback) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // Used for success and failure replies alike; a non-JSON body, a non-object body or a
            // null message all give the fallback.
            return json.has("message") && !json.get("message").isJsonNull() ? json.get("message").getAsString() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }
}
