/*
 * Holds a NeoForge config spec for checking joining clients: an on/off switch for the allowed-mods
 * and required-mods lists, kick behaviour with a reply timeout, and separate switches and messages
 * for clients that lack the mod or run another version of it. All values are defined in one static
 * block that nests a "lists" and a "missingMod" section under "whitelist" before building SPEC.
 * The getters read the live values; the message getters fill in placeholders and turn escaped line
 * breaks into real ones. Placeholders the getters do not fill, such as {url}, are left in the
 * string for the caller.
 */
package syvilor.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Mod whitelist enforcement config.
 *
 * When enabled, the server checks each joining client's installed mods
 * against the allowed-mods list. Clients with unauthorized mods can be kicked
 * with a configurable reason.
 */
public final class ModWhitelistConfig {

    /**
     * Push and pop calls on this builder set the nesting of each key; after both pushes inside
     * "whitelist", keys land under whitelist.lists or whitelist.missingMod.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.BooleanValue ENABLED;
    private static final ModConfigSpec.BooleanValue KICK_ON_VIOLATION;
    private static final ModConfigSpec.ConfigValue<String> KICK_MESSAGE;
    private static final ModConfigSpec.IntValue REPLY_TIMEOUT_SECONDS;
    /**
     * A list of strings that is read through getAllowedMods, which returns a copy.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> ALLOWED_MODS;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> REQUIRED_MODS;

    private static final ModConfigSpec.BooleanValue MISSING_MOD_KICK;
    private static final ModConfigSpec.ConfigValue<String> MISSING_MOD_MESSAGE;
    private static final ModConfigSpec.ConfigValue<String> DOWNLOAD_URL;

    /**
     * Defined inside the "missingMod" section, so this key is
     * whitelist.missingMod.requireMatchingVersion.
     */
    private static final ModConfigSpec.BooleanValue REQUIRE_MATCHING_VERSION;
    private static final ModConfigSpec.ConfigValue<String> VERSION_MESSAGE;

    public static final ModConfigSpec SPEC;

    static {
        // Everything up to the final pop() is nested under this section.
        BUILDER.push("whitelist");

        ENABLED = BUILDER
            .comment("Enable mod whitelist enforcement.",
                     "When true, clients with unauthorized mods will be kicked.",
                     "Default: false")
            .define("enabled", false);

        KICK_ON_VIOLATION = BUILDER
            .comment("Kick the player when they have disallowed mods.",
                     "If false, the violation is only logged.",
                     "Default: true")
            .define("kickOnViolation", true);

        KICK_MESSAGE = BUILDER
            .comment("Message shown to the player when kicked for mod violation.",
                     "Use {mods} as a placeholder for the list of disallowed mods.",
                     "Default: §cYou have disallowed mods installed: {mods}")
            .define("kickMessage", "§cYou have disallowed mods installed: {mods}");

        // defineInRange limits this to between 1 and 300 seconds, so a timeout of zero cannot be
        // configured.
        REPLY_TIMEOUT_SECONDS = BUILDER
            .comment("Seconds a client has to send its mod list after joining.",
                     "A client that never answers is kicked the same as one with a bad list -",
                     "otherwise dropping the packet is all it takes to skip the whitelist.",
                     "Only applies while kickOnViolation is true.",
                     "Default: 15")
            .defineInRange("replyTimeoutSeconds", 15, 1, 300);

        // Opens whitelist.lists; the pop() after REQUIRED_MODS returns to "whitelist".
        BUILDER.push("lists");

        ALLOWED_MODS = BUILDER
            .comment("List of allowed mod IDs (comma-separated).",
                     "If a client has a mod NOT in this list, they will be kicked.",
                     "Use * to allow all mods (whitelist disabled for specific check).",
                     "An entry ending in * allows every id that starts with it, e.g. fabric_*",
                     "for the Forgified Fabric API modules Distant Horizons brings with it.",
                     "geckolib is what the mod's animated models run on; sodium and",
                     "distanthorizons are the client-side rendering mods players are allowed",
                     "to bring. fabric_* covers the Forgified Fabric API modules sodium ships",
                     "inside its own jar: fabric_api_base, fabric_block_view_api_v2,",
                     "fabric_renderer_api_v1 and fabric_rendering_data_attachment_v1, a set that",
                     "changes from release to release.")
            .define("allowedMods", Arrays.asList(
                "neoforge", "minecraft", "syvilor", "geckolib", "sodium",
                "distanthorizons", "fabric_*"));

        REQUIRED_MODS = BUILDER
            .comment("List of mod IDs that MUST be present on the client.",
                     "If a client is missing any of these mods, they will be kicked.",
                     "Leave empty if no mods are required.",
                     "geckolib is a hard dependency - without it the mod's models do not load.",
                     "Default: syvilor, geckolib")
            .define("requiredMods", Arrays.asList("syvilor", "geckolib"));

        BUILDER.pop();

        // Opened at the "whitelist" level after "lists" is closed, so this section sits beside
        // "lists" rather than inside it.
        BUILDER.push("missingMod");

        MISSING_MOD_KICK = BUILDER
            .comment("Kick clients that connect without the mod installed.",
                     "This runs no matter whether the whitelist above is enabled - without the",
                     "mod the client cannot play at all, it only changes what it is told.",
                     "Default: true")
            .define("kickClientsWithoutMod", true);

        // The key "kickMessage" is reused here, but because it sits in the missingMod section it
        // is whitelist.missingMod.kickMessage and does not collide with whitelist.kickMessage
        // defined above.
        MISSING_MOD_MESSAGE = BUILDER
            .comment("Message shown to a client that connects without the mod installed.",
                     "Use {url} as a placeholder for downloadUrl, and \n for a line break.",
                     "Plain text only - the client has no mod, so it has no translations either.")
            .define("kickMessage",
                "§cBlack Sector : Strike is not installed\n\n"
                + "§fThis server needs the mod to play.\n§eDownload it at:\n§b{url}");

        DOWNLOAD_URL = BUILDER
            .comment("Where players can download the mod.",
                     "Default: https://download.example")
            .define("downloadUrl", "https://download.example");

        REQUIRE_MATCHING_VERSION = BUILDER
            .comment("Also turn away clients running a different version of the mod.",
                     "A mismatched build desyncs in ways players read as bugs, so it is sent",
                     "to the same download page as a client with no mod at all.",
                     "Default: true")
            .define("requireMatchingVersion", true);

        VERSION_MESSAGE = BUILDER
            .comment("Message shown to a client running the wrong version of the mod.",
                     "Placeholders: {url}, {server} (version required), {client} (version seen).",
                     "Use \n for a line break. Plain text only.")
            .define("versionKickMessage",
                "§cWrong Black Sector : Strike version\n\n"
                + "§fServer: §a{server}§f   Your client: §c{client}\n"
                + "§eDownload the right version at:\n§b{url}");

        // Both pops are needed: one closes missingMod and one closes whitelist, leaving the
        // builder at its root before build().
        BUILDER.pop(); // missingMod
        BUILDER.pop(); // whitelist

        SPEC = BUILDER.build();
    }

    public static boolean isEnabled() {
        return ENABLED.get();
    }

    public static boolean shouldKick() {
        return KICK_ON_VIOLATION.get();
    }

    public static int getReplyTimeoutSeconds() {
        return REPLY_TIMEOUT_SECONDS.get();
    }

    public static String getKickMessage(String mods) {
        // Every occurrence of {mods} is replaced literally. The text of the mods argument is
        // inserted as given, and a message without the placeholder simply omits the list.
        return KICK_MESSAGE.get().replace("{mods}", mods);
    }

    public static List<String> getAllowedMods() {
        // Copies into a new ArrayList, so callers can change the returned list without touching
        // the stored config value.
        return new ArrayList<>(ALLOWED_MODS.get());
    }

    public static List<String> getRequiredMods() {
        // Also a copy; an empty config list gives an empty, modifiable list.
        return new ArrayList<>(REQUIRED_MODS.get());
    }

    public static boolean shouldKickClientsWithoutMod() {
        return MISSING_MOD_KICK.get();
    }

    public static String getDownloadUrl() {
        return DOWNLOAD_URL.get();
    }

    public static boolean shouldRequireMatchingVersion() {
        return REQUIRE_MATCHING_VERSION.get();
    }

    public static String getVersionMismatchTemplate(String serverVersion, String clientVersion) {
        // Fills {server} and {client} first, then turns each two-character backslash-n sequence
        // into a real newline. The default text already holds real newlines, so the last step
        // matters only for a value edited to contain the escaped form. {url} is left for the
        // caller, so a client version of "1.2" gives "Your client: §c1.2" with {url} still in
        // place.
        return VERSION_MESSAGE.get()
            .replace("{server}", serverVersion)
            .replace("{client}", clientVersion)
            .replace("\\n", "\n");
    }

    /** The kick message with its literal \n turned into real line breaks. */
    public static String getMissingModTemplate() {
        // Only the escape is handled here; {url} stays in the returned text for the caller to
        // fill.
        return MISSING_MOD_MESSAGE.get().replace("\\n", "\n");
    }
}
