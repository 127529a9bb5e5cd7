/*
 * Claims a player's pending web grants under a fresh lease, hands each one to GrantDelivery on the
 * server thread, and then reports the outcome back over HTTP on a background thread. sync is the
 * entry point. run makes the claim and schedules delivery. settle posts the delivered, coin-failed
 * and undelivered id lists, all under the same lease id. The shared IN_FLIGHT set stops a second
 * sync for the same player from starting while one is still claiming; a call made in the meantime
 * is dropped, not queued.
 */
package syvilor.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.grant.GrantDelivery;
import syvilor.grant.PendingGrant;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Delivers pending web-store grants to a player.
 *
 * Every claim is settled with a lease id:
 *
 *   1. claim           — lease the player's pending grants.
 *   2. deliver each    — on the game thread, give the item into the stash.
 *   3. ack             — confirm the delivered grant ids.
 *   4. stash-full      — BS Coin grants that did not fit are reported to the coin endpoint.
 *   5. release         — anything else that could not be delivered is handed back.
 *
 * Triggered from the login path after a successful login.
 */
public final class GrantApi {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * One client is shared by every request from this class. Its 10 second connect timeout is
     * separate from the 15 second per-request timeout set in postTo.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    /**
     * Claim, ack and release are paths under this base. The stash-full report goes to a different
     * path under ApiConfig.BASE_URL, so settle calls postTo directly for it.
     */
    private static final String BASE_URL = ApiConfig.BASE_URL + "/internal/grants";

    // One sync in flight per player.
    private static final Set<UUID> IN_FLIGHT = ConcurrentHashMap.newKeySet();

    private GrantApi() {}

    /**
     * Claims and delivers every pending grant for {@code player}. When {@code verbose},
     * the player is also told if nothing is waiting.
     */
    public static void sync(ServerPlayer player, boolean verbose) {
        // When the API is not configured, nothing is claimed and no message is sent, even when
        // verbose is true.
        if (!ApiConfig.isConfigured()) return;
        UUID uuid = player.getUUID();

        if (!IN_FLIGHT.add(uuid)) return; // already running for this player
        // The guard is removed in the finally once run returns. run returns right after delivery
        // is queued on the server thread, so delivery and settling for this claim may still be
        // running when a new sync is let in.
        CompletableFuture.runAsync(() -> {
            try {
                run(player, uuid, verbose);
            } catch (Exception e) {
                LOGGER.error("Pending-grant sync failed for {}", uuid, e);
            } finally {
                IN_FLIGHT.remove(uuid);
            }
        });
    }

    private static void run(ServerPlayer player, UUID uuid, boolean verbose) throws Exception {
        // Stripping the hyphens from a random UUID gives a 32-character hex lease id. The same
        // value goes with the claim and with every settle call for this claim.
        String leaseId = UUID.randomUUID().toString().replace("-", "");

        // 1. Claim the player's pending grants under a fresh lease.
        JsonObject claimReq = new JsonObject();
        claimReq.addProperty("uuid", uuid.toString());
        claimReq.addProperty("leaseId", leaseId);

        HttpResponse<String> response = post("/claim", claimReq);

        if (response.statusCode() == 404) {
            // An unknown user has nothing to claim; any other 404 means the route is missing.
            if (response.body() != null && response.body().contains("User not found")) {
                return;
            }
            LOGGER.error("Grant claim endpoint not found at {} - is the API deployed? body: {}",
                    BASE_URL + "/claim", response.body());
            return;
        }
        // Any status other than 200, including other 2xx codes, counts as a failed claim and is
        // only logged.
        if (response.statusCode() != 200) {
            LOGGER.warn("Grant claim for {} returned {}: {}", uuid, response.statusCode(), response.body());
            return;
        }

        // parseGrants throws on a body that is not valid JSON. That ends run, and sync logs the
        // error.
        List<PendingGrant> grants = parseGrants(response.body());
        if (grants.isEmpty()) {
            if (verbose) {
                // Chat goes through the server's executor because run is on a pool thread.
                player.server.execute(() -> player.sendSystemMessage(
                        Component.literal("§7ไม่มีไอเทมที่รอรับจากเว็บ")));
            }
            return;
        }

        // 2. Deliver on the game thread.
        player.server.execute(() -> {
            List<String> delivered = new ArrayList<>();
            List<String> notStowed = new ArrayList<>();
            List<String> coinFailed = new ArrayList<>();
            List<String> labels = new ArrayList<>();

            // Each grant lands in exactly one list. It goes to delivered when GrantDelivery
            // accepts it, to coinFailed when it is rejected and its itemKey is bss_coin, and to
            // notStowed otherwise. For example, an accepted grant, a rejected bss_coin grant and
            // another rejected grant give one id in each list, so settle makes all three calls
            // with one id each.
            for (PendingGrant grant : grants) {
                boolean ok = GrantDelivery.deliver(player, grant);
                if (ok) {
                    delivered.add(grant.id());
                    labels.add(grant.label());
                } else if ("bss_coin".equals(grant.itemKey())) {
                    coinFailed.add(grant.id());
                } else {
                    notStowed.add(grant.id());
                }
            }

            if (!delivered.isEmpty()) {
                // The stash is synced once after the loop, and only when at least one grant was
                // delivered.
                GrantDelivery.syncStash(player);
                player.sendSystemMessage(Component.literal("§aรับไอเทมจากเว็บแล้ว: §f" + String.join("§7, §f", labels)));
            }
            if (!coinFailed.isEmpty()) {
                player.sendSystemMessage(Component.literal("§eStash เต็ม — BS Coin ถูกโอนเข้ากระเป๋าบนเว็บแทน"));
            }
            if (!notStowed.isEmpty()) {
                player.sendSystemMessage(Component.literal(
                        "§eมีไอเทม " + notStowed.size() + " รายการที่ยังรับไม่ได้ (stash เต็ม?) ลองเปิด stash อีกครั้งหลังเคลียร์ช่องว่าง"));
            }

            // 3. Settle on a background thread (HTTP) — never block the game thread on the network.
            CompletableFuture.runAsync(() -> settle(uuid, leaseId, delivered, notStowed, coinFailed));
        });
    }

    /**
     * Makes the calls in a fixed order (ack, stash-full, release) and skips any whose list is
     * empty. A non-2xx response is only logged and the next call still runs. An exception thrown
     * by any send ends the method, so the calls after it are not made.
     */
    private static void settle(UUID uuid, String leaseId, List<String> delivered, List<String> notStowed,
            List<String> coinFailed) {
        try {
            if (!delivered.isEmpty()) {
                logIfFailed("ack", uuid, leaseId, post("/ack", idBody(uuid, leaseId, delivered)));
            }
            if (!coinFailed.isEmpty()) {
                logIfFailed("stash-full", uuid, leaseId,
                        postTo(ApiConfig.BASE_URL + "/internal/coins/stash-full", idBody(uuid, leaseId, coinFailed)));
            }
            if (!notStowed.isEmpty()) {
                logIfFailed("release", uuid, leaseId, post("/release", idBody(uuid, leaseId, notStowed)));
            }
        } catch (Exception e) {
            LOGGER.error("Failed to settle grant lease {} for {}", leaseId, uuid, e);
        }
    }

    private static void logIfFailed(String call, UUID uuid, String leaseId, HttpResponse<String> response) {
        int status = response.statusCode();
        // Any status from 200 through 299 counts as success; every other status is logged together
        // with the response body.
        if (status < 200 || status >= 300) {
            LOGGER.error("Grant {} for lease {} of {} returned {}: {}", call, leaseId, uuid, status, response.body());
        }
    }

    /**
     * Builds an object with uuid, leaseId and a grantIds array that keeps the list order. settle
     * only calls this with a non-empty list.
     */
    private static JsonObject idBody(UUID uuid, String leaseId, List<String> grantIds) {
        JsonObject body = new JsonObject();
        body.addProperty("uuid", uuid.toString());
        body.addProperty("leaseId", leaseId);
        JsonArray ids = new JsonArray();
        grantIds.forEach(ids::add);
        body.add("grantIds", ids);
        return body;
    }

    // ─── HTTP ───────────────────────────────────────────────────────────────

    private static HttpResponse<String> post(String path, JsonObject body) throws Exception {
        return postTo(BASE_URL + path, body);
    }

    /**
     * Blocks the calling thread until the response arrives or the 15 second timeout throws. In
     * this class it is called only from background threads.
     */
    private static HttpResponse<String> postTo(String url, JsonObject body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .timeout(Duration.ofSeconds(15))
                .header("Content-Type", "application/json")
                .header("X-Mod-Api-Key", ApiConfig.MOD_API_KEY)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * A root that is not an object, or a grants field that is missing or not an array, yields an
     * empty list. run treats that as nothing waiting.
     */
    private static List<PendingGrant> parseGrants(String body) {
        List<PendingGrant> grants = new ArrayList<>();
        JsonElement parsed = JsonParser.parseString(body);
        if (!parsed.isJsonObject()) {
            LOGGER.warn("Grant claim response was not an object: {}", body);
            return grants;
        }
        JsonObject root = parsed.getAsJsonObject();
        JsonElement grantsEl = root.get("grants");
        if (grantsEl == null || !grantsEl.isJsonArray()) return grants;

        for (JsonElement el : grantsEl.getAsJsonArray()) {
            // Array entries that are not objects are skipped without logging, unlike entries
            // missing id or itemKey.
            if (!el.isJsonObject()) continue;
            JsonObject g = el.getAsJsonObject();
            String id = optString(g, "id");
            String itemKey = optString(g, "itemKey");
            // A grant we cannot identify can never be delivered nor acked — skip it.
            if (id.isEmpty() || itemKey.isEmpty()) {
                LOGGER.warn("Skipping malformed grant entry: {}", g);
                continue;
            }
            // quantity falls back to 0 when it is absent or JSON null. itemType and displayName
            // fall back to empty strings through optString.
            grants.add(new PendingGrant(
                    id,
                    optString(g, "itemType"),
                    itemKey,
                    g.has("quantity") && !g.get("quantity").isJsonNull() ? g.get("quantity").getAsInt() : 0,
                    optString(g, "displayName")));
        }
        return grants;
    }

    private static String optString(JsonObject obj, String field) {
        // Missing and JSON-null fields both map to the empty string, so callers test isEmpty
        // rather than null.
        return obj.has(field) && !obj.get(field).isJsonNull() ? obj.get(field).getAsString() : "";
    }
}
