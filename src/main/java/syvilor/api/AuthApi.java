/*
 * Checks whether the web backend holds an account for a joining player and opens the matching
 * screen on their client. checkAccount returns at once: the HTTP call runs on a background task,
 * and every packet or chat message is handed back to the server thread through
 * player.server.execute. A 200 reply with exists true leads to the login screen. A 404, or a 200
 * without it, leads to the registration screen. Every other outcome gets the failure message plus
 * the login screen opened with true.
 */
package syvilor.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.network.auth.OpenLoginScreenPacket;
import syvilor.network.auth.OpenRegisterScreenPacket;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * On a dedicated server, asks the web backend whether the joining player has an account and
 * sends them to the login screen (account found) or the registration screen (none yet).
 */
public final class AuthApi {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Shared by every check; its 10-second connect timeout is separate from the 15-second
     * per-request timeout set below.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    /**
     * Built once when the class loads, from the base URL as ApiConfig read it.
     */
    private static final String API_URL = ApiConfig.BASE_URL + "/internal/auth/check";

    private AuthApi() {}

    public static void checkAccount(ServerPlayer player) {
        // Without a base URL and key no request is made, and the player gets the same fallback as
        // a failed request.
        if (!ApiConfig.isConfigured()) {
            player.sendSystemMessage(Component.literal("§cไม่สามารถเชื่อมต่อ API ได้"));
            PacketDistributor.sendToPlayer(player, new OpenLoginScreenPacket(true));
            return;
        }
        CompletableFuture.runAsync(() -> {
            try {
                JsonObject json = new JsonObject();
                json.addProperty("uuid", player.getUUID().toString());
                json.addProperty("name", player.getGameProfile().getName());
                HttpRequest req = HttpRequest.newBuilder()
                        .uri(URI.create(API_URL))
                        .timeout(Duration.ofSeconds(15))
                        .header("Content-Type", "application/json")
                        .header("X-Mod-Api-Key", ApiConfig.MOD_API_KEY)
                        .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
                        .build();
                HttpResponse<String> response = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
                // Worked out before the status check, so a 404 ends up false and leads to the
                // registration screen.
                boolean exists = response.statusCode() == 200 && hasAccount(response.body());
                if (response.statusCode() != 200 && response.statusCode() != 404) {
                    LOGGER.warn("Account check for {} returned {}: {}", player.getUUID(), response.statusCode(), response.body());
                    // Thrown inside the try, so the catch below turns any status other than 200 or
                    // 404, such as 500, into the failure path.
                    throw new IllegalStateException("Account check returned status " + response.statusCode());
                }
                player.server.execute(() -> PacketDistributor.sendToPlayer(player, exists
                        ? new OpenLoginScreenPacket(false)
                        : new OpenRegisterScreenPacket()));
            } catch (Exception e) {
                LOGGER.error("Account check failed for {}", player.getUUID(), e);
                player.server.execute(() -> {
                    player.sendSystemMessage(Component.literal("§cไม่สามารถเชื่อมต่อ API ได้"));
                    PacketDistributor.sendToPlayer(player, new OpenLoginScreenPacket(true));
                });
            }
        });
    }

    /** {"exists": true} means the account is there; anything else means it is not. */
    private static boolean hasAccount(String body) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // A missing field, a non-object body or an unparsable body all give false through the
            // catch.
            return json.has("exists") && json.get("exists").getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }
}
