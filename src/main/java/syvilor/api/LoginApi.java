/*
 * Checks a player's password against the login endpoint on a background thread, then moves to the
 * server thread to report the result in chat and with a LoginResultPacket. A 200 or 201 reply goes
 * through completeLogin. For a player without a created character, it opens the faction screen.
 * Otherwise it sends the saved character data, opens the hub screen and starts the grant, message
 * and edition syncs. Every other status code, and any failed request, ends with a failed
 * LoginResultPacket and no further steps.
 */
package syvilor.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.network.auth.LoginResultPacket;
import syvilor.network.auth.OpenFactionScreenPacket;
import syvilor.network.auth.OpenHubScreenPacket;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.character.SyncCharacterPacket;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoginApi {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * This default client has no connect timeout of its own; each request sets a 15 second overall
     * timeout instead.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private static final String API_URL = ApiConfig.BASE_URL + "/internal/auth/login";

    /**
     * Returns at once while the HTTP call runs on the common pool. There is no guard against
     * overlapping calls for the same player, so each call sends its own request and its own result
     * packets.
     */
    public static void login(ServerPlayer player, String password) {
        CompletableFuture.runAsync(() -> {
            try {
                JsonObject json = new JsonObject();
                json.addProperty("uuid", player.getUUID().toString());
                json.addProperty("password", password);

                HttpRequest req = HttpRequest.newBuilder()
                        .uri(URI.create(API_URL))
                        .timeout(Duration.ofSeconds(15))
                        .header("Content-Type", "application/json")
                        .header("X-Mod-Api-Key", ApiConfig.MOD_API_KEY)
                        .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
                        .build();

                // send blocks this pool thread. An IO failure, a timeout or an interruption jumps
                // to the catch below.
                HttpResponse<String> response = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());

                // Switch back to main thread for player interaction
                player.server.execute(() -> {
                    if (response.statusCode() == 200 || response.statusCode() == 201) {
                        JsonObject responseJson;
                        try {
                            // getAsJsonObject throws when the body parses to something other than
                            // an object, so bodies that are not JSON and JSON that is not an
                            // object both take the failure path here.
                            responseJson = JsonParser.parseString(response.body()).getAsJsonObject();
                        } catch (Exception parseError) {
                            LOGGER.error("Invalid login API response", parseError);
                            player.sendSystemMessage(Component.literal("§cInvalid API Response"));
                            PacketDistributor.sendToPlayer(player, new LoginResultPacket(false, "API Response Error"));
                            return;
                        }

                        int coinBalance = getCoinBalance(responseJson);
                        completeLogin(player, coinBalance);
                    } else if (response.statusCode() == 401) {
                        player.sendSystemMessage(Component.literal("§cรหัสผ่านไม่ถูกต้อง"));
                        PacketDistributor.sendToPlayer(player, new LoginResultPacket(false, "รหัสผ่านไม่ถูกต้อง"));
                    } else if (response.statusCode() == 403) {
                        player.sendSystemMessage(Component.literal("§cMod API Key ไม่ถูกต้อง"));
                        PacketDistributor.sendToPlayer(player, new LoginResultPacket(false, "API Key Error"));
                    } else if (response.statusCode() == 404) {
                        // A 404 can mean either a missing route or an unknown account, so the body
                        // is logged before the two are told apart.
                        LOGGER.warn("Login API returned 404 for player '{}' uuid {} body: {}",
                                player.getGameProfile().getName(),
                                player.getUUID(),
                                response.body());

                        if (isRouteNotFound(response.body())) {
                            String message = "ไม่พบ Login API endpoint";
                            player.sendSystemMessage(Component.literal("§c" + message));
                            PacketDistributor.sendToPlayer(player, new LoginResultPacket(false, message));
                            return;
                        }

                        player.sendSystemMessage(Component.literal("§cไม่พบบัญชีนี้ กรุณาสมัครสมาชิกก่อน"));
                        PacketDistributor.sendToPlayer(player, new LoginResultPacket(false, "ไม่พบบัญชีนี้ กรุณาสมัครสมาชิกก่อน"));
                    } else {
                        LOGGER.warn("Login API returned {} for player '{}' uuid {} body: {}",
                                response.statusCode(),
                                player.getGameProfile().getName(),
                                player.getUUID(),
                                response.body());
                        player.sendSystemMessage(Component.literal("§cLogin Failed (" + response.statusCode() + ")"));
                        PacketDistributor.sendToPlayer(player, new LoginResultPacket(false, "Login Failed (" + response.statusCode() + ")"));
                    }
                });

            } catch (Exception e) {
                // Covers exceptions thrown while building or sending the request. The player still
                // gets a failed LoginResultPacket, sent on the server thread.
                LOGGER.error("Login API request failed", e);
                player.server.execute(() -> {
                    player.sendSystemMessage(Component.literal("§cไม่สามารถเชื่อมต่อ API ได้"));
                    PacketDistributor.sendToPlayer(player, new LoginResultPacket(false, "ไม่สามารถเชื่อมต่อ API ได้"));
                });
            }
        });
    }

    private static boolean isRouteNotFound(String body) {
        // Only a body that is exactly 404 Not Found after trimming, in any letter case, counts as
        // a missing route. Any other 404 body, such as a JSON error, is read as an unknown
        // account.
        return body != null && body.trim().equalsIgnoreCase("404 Not Found");
    }

    /**
     * A top-level coinBalance comes first, then user.coinBalance, and otherwise 0. A JSON null at
     * the top level falls through, so a top-level null with user.coinBalance set to 50 gives 50.
     */
    private static int getCoinBalance(JsonObject responseJson) {
        if (responseJson.has("coinBalance") && !responseJson.get("coinBalance").isJsonNull()) {
            return responseJson.get("coinBalance").getAsInt();
        }

        if (responseJson.has("user") && responseJson.get("user").isJsonObject()) {
            JsonObject user = responseJson.getAsJsonObject("user");
            if (user.has("coinBalance") && !user.get("coinBalance").isJsonNull()) {
                return user.get("coinBalance").getAsInt();
            }
        }
        return 0;
    }

    /**
     * Package-private, so other classes in syvilor.api can finish a login the same way. It
     * branches on the CHARACTER attachment's isCreated. With no character, only the success result
     * and the faction screen are sent, coinBalance goes unused and no sync starts.
     */
    static void completeLogin(ServerPlayer player, int coinBalance) {
        CharacterData data = player.getData(ModAttachments.CHARACTER.get());
        
        if (!data.isCreated()) {
            PacketDistributor.sendToPlayer(player, new LoginResultPacket(true, "Login Successful"));
            PacketDistributor.sendToPlayer(player, new OpenFactionScreenPacket());
        } else {
            // The character is saved into a new tag with the player's registry access and sent to
            // this player before the success and hub-screen packets.
            CompoundTag tag = new CompoundTag();
            data.save(tag, player.registryAccess());
            PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(tag));
            CharacterSyncUtil.broadcastToTrackers(player, data);

            PacketDistributor.sendToPlayer(player, new LoginResultPacket(true, "Login Successful"));
            PacketDistributor.sendToPlayer(player, new OpenHubScreenPacket());

            player.sendSystemMessage(Component.literal("§aเข้าสู่ระบบสำเร็จ! BS Coin: " + coinBalance));

            // Pull web grants, in-game messages and the tracked edition after login.
            GrantApi.sync(player, false);
            MessageApi.sync(player);
            EditionApi.sync(player);
        }
    }
}
