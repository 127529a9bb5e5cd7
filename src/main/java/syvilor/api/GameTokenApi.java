/*
 * Sends the player's UUID and launcher token to the backend and then either finishes the login or
 * falls back to the password screen. login returns at once; the HTTP call runs on a background
 * task, and the reply is examined inside player.server.execute. A 200 reply hands the coin balance
 * parsed from its body to LoginApi.completeLogin. Any other status, or an exception while building
 * or sending the request, opens the login screen with false and then sends a failed
 * LoginResultPacket.
 */
package syvilor.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.network.auth.LoginResultPacket;
import syvilor.network.auth.OpenLoginScreenPacket;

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
 * Logs a player in with the one-time game token their launcher handed over. A token the backend
 * refuses sends the player to the password login instead.
 */
public final class GameTokenApi {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private static final String API_URL = ApiConfig.BASE_URL + "/internal/auth/game-token";

    private GameTokenApi() {}

    public static void login(ServerPlayer player, String gameToken) {
        CompletableFuture.runAsync(() -> {
            try {
                JsonObject json = new JsonObject();
                json.addProperty("uuid", player.getUUID().toString());
                json.addProperty("token", gameToken);
                HttpRequest req = HttpRequest.newBuilder()
                        .uri(URI.create(API_URL))
                        .timeout(Duration.ofSeconds(15))
                        .header("Content-Type", "application/json")
                        .header("X-Mod-Api-Key", ApiConfig.MOD_API_KEY)
                        .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
                        .build();
                HttpResponse<String> response = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
                // The response is captured and examined on the server thread, so both the status
                // branch and completeLogin run there.
                player.server.execute(() -> {
                    if (response.statusCode() == 200) {
                        LoginApi.completeLogin(player, coinBalance(response.body()));
                    } else {
                        LOGGER.warn("Game token login returned {} for {}", response.statusCode(), player.getUUID());
                        PacketDistributor.sendToPlayer(player, new OpenLoginScreenPacket(false));
                        // Sent right after the login screen packet; any status but 200, for
                        // example 401 or 500, ends here with the same fixed text.
                        PacketDistributor.sendToPlayer(player, new LoginResultPacket(false, "Launcher login failed"));
                    }
                });
            } catch (Exception e) {
                LOGGER.error("Game token login failed", e);
                player.server.execute(() -> {
                    PacketDistributor.sendToPlayer(player, new OpenLoginScreenPacket(false));
                    PacketDistributor.sendToPlayer(player, new LoginResultPacket(false, "ไม่สามารถเชื่อมต่อ API ได้"));
                });
            }
        });
    }

    /** The coinBalance field of the reply, 0 when absent. */
    private static int coinBalance(String body) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // A missing or null field gives 0, and a non-numeric value or a non-object body throws
            // into the catch, which also gives 0. A 200 reply without a balance therefore still
            // completes the login with 0 coins.
            return json.has("coinBalance") && !json.get("coinBalance").isJsonNull() ? json.get("coinBalance").getAsInt() : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
