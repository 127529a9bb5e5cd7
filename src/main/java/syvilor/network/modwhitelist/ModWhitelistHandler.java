/*
 * Checks a client's reported mod ids against the configured required and allowed lists on the
 * server thread, logs the outcome, appends each failure to logs/mod_whitelist.log and disconnects
 * the player when kicking is enabled. handle runs the check for a received list, while
 * kickForNoReply is reached from the deadline tick in ModWhitelistEnforcement. Ids from the client
 * and from the config both pass through sanitize before being compared, so case, surrounding
 * spaces and characters outside the mod-id set do not affect matching.
 */
package syvilor.network.modwhitelist;

import syvilor.config.ModWhitelistConfig;

import java.io.BufferedWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModWhitelistHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("ModWhitelist");
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Path LOG_DIR = Paths.get("logs");
    private static final Path LOG_FILE = LOG_DIR.resolve("mod_whitelist.log");
    /**
     * Longest violation text put into a kick message before it is cut short.
     */
    private static final int KICK_MESSAGE_LIMIT = 300;

    private ModWhitelistHandler() {}

    public static void handle(ClientModListPayload payload, IPayloadContext context) {
        // enqueueWork runs the check on the main thread, where reading player state and
        // disconnecting are done.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            if (!ModWhitelistConfig.isEnabled()) {
                return;
            }

            // With kicking on, only the first list per session is checked; with kicking off, every
            // list is checked and no deadline is tracked.
            if (ModWhitelistConfig.shouldKick() && !ModWhitelistEnforcement.claimReply(player)) {
                return;
            }

            // The set folds duplicates after sanitizing, so "JEI " and "jei" both end up as one
            // "jei".
            Set<String> clientMods = new HashSet<>();
            for (String modId : payload.modIds()) {
                clientMods.add(sanitize(modId));
            }

            List<String> violations = new ArrayList<>();

            List<String> requiredMods = ModWhitelistConfig.getRequiredMods();
            for (String required : requiredMods) {
                // The required entry is sanitized for the comparison, but the violation text shows
                // it as configured.
                if (!clientMods.contains(sanitize(required))) {
                    violations.add("Missing required: " + required);
                }
            }

            List<String> allowedMods = ModWhitelistConfig.getAllowedMods();
            // A literal "*" entry switches the allowed check off entirely; an entry such as " * "
            // instead sanitizes to "*", becomes an empty prefix below and so also matches every
            // mod.
            if (!allowedMods.contains("*")) {
                Set<String> allowedSet = new HashSet<>();
                List<String> allowedPrefixes = new ArrayList<>();

                for (String allowed : allowedMods) {
                    String clean = sanitize(allowed);
                    // A trailing star makes a prefix: "create*" becomes "create" and allows
                    // "create" and "createaddition".
                    if (clean.endsWith("*")) {
                        allowedPrefixes.add(clean.substring(0, clean.length() - 1));
                    } else {
                        allowedSet.add(clean);
                    }
                }

                // A required mod is still reported as disallowed unless the allowed list also
                // covers it.
                for (String clientMod : clientMods) {
                    boolean isAllowed = allowedSet.contains(clientMod) ||
                                       allowedPrefixes.stream().anyMatch(clientMod::startsWith);
                    if (!isAllowed) {
                        violations.add("Disallowed: " + clientMod);
                    }
                }
            }

            // Logs the sanitized set, whose order is not that of the client.
            String modListStr = String.join(", ", clientMods);
            LOGGER.info("[ModWhitelist] Player '{}' mod list: [{}]",
                    player.getName().getString(), modListStr);

            if (violations.isEmpty()) {
                LOGGER.info("[ModWhitelist] Player '{}' passed whitelist check.",
                        player.getName().getString());
                return;
            }

            String violationStr = String.join(", ", violations);
            LOGGER.warn("[ModWhitelist] Player '{}' failed whitelist check: {}",
                    player.getName().getString(), violationStr);

            // The log file gets the raw ids as the client sent them, not the sanitized ones.
            writeLog(player, violations, payload.modIds());

            if (ModWhitelistConfig.shouldKick()) {
                // Only the violation text is shortened; the configured template wraps it.
                String kickMsg = ModWhitelistConfig.getKickMessage(shorten(violationStr));
                player.connection.disconnect(Component.literal(kickMsg));
            }
        });
    }

    /**
     * For example, a 350 character text becomes its first 300 characters followed by "...".
     */
    private static String shorten(String text) {
        return text.length() <= KICK_MESSAGE_LIMIT
                ? text
                : text.substring(0, KICK_MESSAGE_LIMIT) + "...";
    }

    /**
     * Turns null into an empty string, lowercases and trims, then keeps only a-z, 0-9, '-', '_',
     * '.' and '*'; " Create-Addon! " becomes "create-addon".
     */
    private static String sanitize(String modId) {
        if (modId == null) {
            return "";
        }
        String trimmed = modId.trim().toLowerCase(Locale.ROOT);
        StringBuilder clean = new StringBuilder(trimmed.length());
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            // Keep only mod-id characters plus '*' for wildcard entries
            if (c == '*'
                    || c == '-' || c == '_' || c == '.'
                    || (c >= 'a' && c <= 'z')
                    || (c >= '0' && c <= '9')) {
                clean.append(c);
            }
        }
        return clean.toString();
    }

    /**
     * Config is checked again because it may have changed between when the deadline was set and
     * when it expired.
     */
    public static void kickForNoReply(ServerPlayer player) {
        if (!ModWhitelistConfig.isEnabled() || !ModWhitelistConfig.shouldKick()) {
            return;
        }

        List<String> violations = List.of(
                "No mod list sent within " + ModWhitelistConfig.getReplyTimeoutSeconds() + "s of joining");

        LOGGER.warn("[ModWhitelist] Player '{}' sent no mod list.",
                player.getName().getString());

        // An empty id array is passed, so the log line shows an empty mod list.
        writeLog(player, violations, new String[0]);
        player.connection.disconnect(
                Component.literal(ModWhitelistConfig.getKickMessage(violations.get(0))));
    }

    /**
     * Appends one line per call; an IOException is logged and swallowed, so the caller's
     * disconnect still happens.
     */
    private static void writeLog(ServerPlayer player, List<String> violations, String[] modIds) {
        try {
            Files.createDirectories(LOG_DIR);

            String timestamp = LocalDateTime.now().format(TIMESTAMP);
            String playerName = player.getName().getString();
            String uuid = player.getUUID().toString();

            String ip = "unknown";
            // Any failure while reading the remote address leaves the IP as "unknown".
            try {
                SocketAddress addr = player.connection.getRemoteAddress();
                if (addr instanceof InetSocketAddress inetAddr) {
                    ip = inetAddr.getAddress().getHostAddress();
                }
            } catch (Exception ignored) {}

            String violationStr = String.join("; ", violations);
            // Mod ids come straight from the client; strip line breaks so one entry stays one line
            String modListStr = String.join(", ", modIds).replaceAll("[\\r\\n]", " ");

            String entry = String.format(
                    "[%s] KICK | Player: %s | UUID: %s | IP: %s | Violations: [%s] | Mods: [%s]%n",
                    timestamp, playerName, uuid, ip, violationStr, modListStr
            );

            // CREATE makes the file on first use and APPEND adds to it afterwards, so earlier
            // entries are kept.
            try (BufferedWriter writer = Files.newBufferedWriter(
                    LOG_FILE,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND)) {
                writer.write(entry);
            }

            LOGGER.info("[ModWhitelist] Violation logged to {}", LOG_FILE.toAbsolutePath());
        } catch (IOException e) {
            LOGGER.error("[ModWhitelist] Failed to write log file: {}", e.getMessage());
        }
    }
}
