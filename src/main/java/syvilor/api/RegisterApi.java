/*
 * Sends the player's UUID, profile name and chosen password to the backend's register endpoint and
 * turns the reply status into a RegisterResultPacket. register returns at once; the request runs
 * on a background task and the status is examined on the server thread. A 200 or 201 counts as
 * success and logs the player straight in, while 409 and 403 get their own messages. Any other
 * status or an exception gets a generic failure.
 */
package syvilor.api;

import com.google.gson.JsonObject;

import syvilor.network.auth.RegisterResultPacket;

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
 * Creates the player's account on the web backend with the chosen password, then logs them in.
 * The HTTP call runs off the game thread; replies are sent from the server thread.
 */
public final class RegisterApi {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private static final String API_URL = ApiConfig.BASE_URL + "/internal/auth/register";

    private RegisterApi() {}

    public static void register(ServerPlayer player, String password) {
        CompletableFuture.runAsync(() -> {
            try {
                JsonObject json = new JsonObject();
                json.addProperty("uuid", player.getUUID().toString());
                json.addProperty("name", player.getGameProfile().getName());
                json.addProperty("password", password);
                HttpRequest req = HttpRequest.newBuilder()
                        .uri(URI.create(API_URL))
                        .timeout(Duration.ofSeconds(15))
                        .header("Content-Type", "application/json")
                        .header("X-Mod-Api-Key", ApiConfig.MOD_API_KEY)
                        .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
                        .build();
                HttpResponse<String> response = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
                // The response is examined inside the server-thread task, so packet sending and
                // completeLogin happen on the game thread.
                player.server.execute(() -> {
                    int status = response.statusCode();
                    if (status == 200 || status == 201) {
                        PacketDistributor.sendToPlayer(player, new RegisterResultPacket(true, "Registration Successful"));
                        // Runs after the success packet is sent; the balance is fixed at 0 because
                        // the reply body is not read on success.
                        LoginApi.completeLogin(player, 0);
                    } else if (status == 409) {
                        PacketDistributor.sendToPlayer(player, new RegisterResultPacket(false, "บัญชีนี้มีอยู่แล้ว กรุณาเข้าสู่ระบบ"));
                    } else if (status == 403) {
                        PacketDistributor.sendToPlayer(player, new RegisterResultPacket(false, "API Key Error"));
                    } else {
                        LOGGER.warn("Register API returned {} for {}: {}", status, player.getUUID(), response.body());
                        // The status is shown to the player, so a 500 reply becomes "Registration
                        // Failed (500)", and it is logged together with the body.
                        PacketDistributor.sendToPlayer(player, new RegisterResultPacket(false, "Registration Failed (" + status + ")"));
                    }
                });
            } catch (Exception e) {
                LOGGER.error("Register API request failed", e);
                // Covers errors while building or sending the request, such as the 10-second
                // connect timeout or the 15-second request timeout.
                player.server.execute(() -> PacketDistributor.sendToPlayer(player,
                        new RegisterResultPacket(false, "ไม่สามารถเชื่อมต่อ API ได้")));
            }
        });
    }
}
