// Stand-in for the web backend: holds only what this mod calls.
package standin.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The web backend that syvilor/api calls, on this machine (the loopback address): the POST endpoints under
 * /internal, each checking the X-Mod-Api-Key header. Accounts are those registered with it; edition answers
 * are always "not owned" (tier 0); grants, redeem codes, game tokens and messages are only what it was given:
 * nothing, unless a JSON file is named at start, shaped like
 * <pre>
 * { "grants":     { "UUID": [ { "itemType": "...", "itemKey": "ns:item or bss_coin", "quantity": 1, "displayName": "..." } ] },
 *   "codes":      { "CODE": { "message": "...", "grants": [ ...as above... ] } },
 *   "gameTokens": { "TOKEN": "UUID" },
 *   "messages":   { "UUID": [ { "title": "...", "body": "..." } ] } }
 * </pre>
 * Everything is kept in memory only.
 */
public class WebBackend {
    private static final Logger LOGGER = LoggerFactory.getLogger(WebBackend.class);

    private final String apiKey;
    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, List<Grant>> grants = new HashMap<>();
    private final Map<String, JsonObject> codes = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>();
    private final Map<String, String> gameTokens = new HashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();
    private int nextId = 1;

    private static final class Account {
        final String password;
        int coinBalance;

        Account(String password) {
            this.password = password;
        }
    }

    private static final class Grant {
        final String id;
        final JsonObject json;
        String leaseId;

        Grant(String id, JsonObject json) {
            this.id = id;
            this.json = json;
        }
    }

    private static final class Message {
        final String id;
        final String title;
        final String body;
        final String createdAt;
        boolean read;

        Message(String id, String title, String body, String createdAt) {
            this.id = id;
            this.title = title;
            this.body = body;
            this.createdAt = createdAt;
        }
    }

    /** A reply: status and JSON body (or plain text). */
    private record Reply(int status, String body) {
        static Reply json(int status, JsonObject body) {
            return new Reply(status, body.toString());
        }
    }

    /** Listens on the loopback address at the port (0: any free one) and answers requests with that key. */
    public WebBackend(int port, String apiKey, Path data) throws IOException {
        this.apiKey = apiKey;
        if (data != null) load(JsonParser.parseString(Files.readString(data)).getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        LOGGER.info("Web backend stand-in listening at {}", baseUrl());
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Takes more grants, codes, game tokens and messages from a data file shaped as above, as the one named at start. */
    public synchronized void load(Path data) throws IOException {
        load(JsonParser.parseString(Files.readString(data)).getAsJsonObject());
    }

    private void load(JsonObject data) {
        for (Map.Entry<String, JsonElement> e : obj(data, "grants").entrySet()) {
            for (JsonElement g : e.getValue().getAsJsonArray()) addGrant(e.getKey(), g.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : obj(data, "codes").entrySet()) {
            codes.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : obj(data, "gameTokens").entrySet()) {
            gameTokens.put(e.getKey(), e.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> e : obj(data, "messages").entrySet()) {
            for (JsonElement m : e.getValue().getAsJsonArray()) {
                JsonObject mo = m.getAsJsonObject();
                messages.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(
                        new Message(String.valueOf(nextId++), str(mo, "title"), str(mo, "body"), Instant.now().toString()));
            }
        }
    }

    private void addGrant(String uuid, JsonObject g) {
        JsonObject copy = g.deepCopy();
        String id = String.valueOf(nextId++);
        copy.addProperty("id", id);
        grants.computeIfAbsent(uuid, k -> new ArrayList<>()).add(new Grant(id, copy));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply = new Reply(405, "405 Method Not Allowed");
            } else if (!apiKey.equals(exchange.getRequestHeaders().getFirst("X-Mod-Api-Key"))) {
                reply = Reply.json(403, error("Invalid API key"));
            } else {
                reply = answer(path, JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject());
            }
        } catch (RuntimeException e) {
            reply = Reply.json(400, error("Bad request"));
        }
        LOGGER.info("POST {} -> {}", path, reply.status());
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.body().startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Reply answer(String path, JsonObject req) {
        String uuid = str(req, "uuid");
        JsonObject out = new JsonObject();
        switch (path) {
            case "/internal/auth/check" -> {
                out.addProperty("exists", accounts.containsKey(uuid));
                return Reply.json(200, out);
            }
            case "/internal/auth/register" -> {
                if (uuid.isEmpty() || str(req, "password").isEmpty()) return Reply.json(400, error("uuid and password are required"));
                if (accounts.containsKey(uuid)) return Reply.json(409, error("Account already exists"));
                accounts.put(uuid, new Account(str(req, "password")));
                out.addProperty("ok", true);
                return Reply.json(201, out);
            }
            case "/internal/auth/login" -> {
                Account account = accounts.get(uuid);
                if (account == null) return Reply.json(404, error("User not found"));
                if (!account.password.equals(str(req, "password"))) return Reply.json(401, error("Wrong password"));
                out.addProperty("coinBalance", account.coinBalance);
                return Reply.json(200, out);
            }
            case "/internal/auth/game-token" -> {
                String token = str(req, "token");
                Account account = accounts.get(uuid);
                if (!uuid.equals(gameTokens.get(token)) || account == null) return Reply.json(401, error("Invalid game token"));
                gameTokens.remove(token);
                out.addProperty("coinBalance", account.coinBalance);
                return Reply.json(200, out);
            }
            case "/internal/edition" -> {
                out.addProperty("tier", 0);
                return Reply.json(200, out);
            }
            case "/internal/grants/claim" -> {
                JsonArray list = new JsonArray();
                for (Grant g : grants.getOrDefault(uuid, List.of())) {
                    if (g.leaseId != null) continue;
                    g.leaseId = str(req, "leaseId");
                    list.add(g.json);
                }
                out.add("grants", list);
                return Reply.json(200, out);
            }
            case "/internal/grants/ack", "/internal/coins/stash-full", "/internal/grants/release" -> {
                Set<String> ids = new HashSet<>();
                for (JsonElement id : req.getAsJsonArray("grantIds")) ids.add(id.getAsString());
                String leaseId = str(req, "leaseId");
                for (Grant g : new ArrayList<>(grants.getOrDefault(uuid, List.of()))) {
                    if (!ids.contains(g.id) || !leaseId.equals(g.leaseId)) continue;
                    boolean toWallet = path.endsWith("stash-full") && accounts.containsKey(uuid);
                    if (path.endsWith("release") || path.endsWith("stash-full") && !toWallet) {
                        // Handed back: pending again for the next claim.
                        g.leaseId = null;
                        continue;
                    }
                    // A coin grant that did not fit in the stash goes to the account's web wallet instead.
                    if (toWallet) accounts.get(uuid).coinBalance += num(g.json, "quantity");
                    grants.get(uuid).remove(g);
                }
                out.addProperty("ok", true);
                return Reply.json(200, out);
            }
            case "/internal/redeem" -> {
                String code = str(req, "code");
                JsonObject redeem = codes.get(code);
                if (redeem == null) return Reply.json(404, error("Code not found"));
                if (!redeemed.add(code + "|" + uuid)) return Reply.json(409, error("Code already used"));
                JsonElement rewards = redeem.get("grants");
                if (rewards != null) {
                    for (JsonElement g : rewards.getAsJsonArray()) addGrant(uuid, g.getAsJsonObject());
                }
                if (redeem.has("message")) out.add("message", redeem.get("message"));
                return Reply.json(200, out);
            }
            case "/internal/messages/claim", "/internal/messages/history" -> {
                boolean claim = path.endsWith("claim");
                JsonArray list = new JsonArray();
                List<Message> all = messages.getOrDefault(uuid, List.of());
                for (int i = all.size() - 1; i >= 0; i--) {
                    Message m = all.get(i);
                    if (claim && m.read) continue;
                    if (claim) m.read = true;
                    JsonObject mo = new JsonObject();
                    mo.addProperty("id", m.id);
                    mo.addProperty("title", m.title);
                    mo.addProperty("body", m.body);
                    mo.addProperty("createdAt", m.createdAt);
                    list.add(mo);
                }
                out.add("messages", list);
                return Reply.json(200, out);
            }
            case "/internal/game-shop/purchase-log" -> {
                LOGGER.info("Purchase logged for {}: {} x{} for {} BS", uuid, str(req, "productKey"), num(req, "quantity"), num(req, "priceBs"));
                out.addProperty("ok", true);
                return Reply.json(200, out);
            }
            default -> {
                return new Reply(404, "404 Not Found");
            }
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject obj(JsonObject o, String field) {
        return o.has(field) ? o.getAsJsonObject(field) : new JsonObject();
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static int num(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
    }
}
