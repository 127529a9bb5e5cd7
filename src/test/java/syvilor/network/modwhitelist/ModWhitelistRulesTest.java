/*
 * Tests the server's mod whitelist and the gate's settings by rewriting keys in the whitelist TOML
 * on disk, having the config spec read it again, then logging clients in and checking who stays.
 * configure keeps the file's prior text in saved; restore, run after each test, writes it back,
 * reloads it and clears the client-mod property. The third test calls restore itself between its
 * two settings.
 */
package syvilor.network.modwhitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.config.ModWhitelistConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The mod whitelist (ModWhitelistHandler, ModWhitelistEnforcement) and the gate's own settings (ClientModCheck). */
class ModWhitelistRulesTest {

    private static final Path CONFIG = Path.of("world/serverconfig/syvilor/whitelist.toml");
    private String saved;

    /** Sets whitelist settings in the server's config file, as its admin would, and has it read again. */
    private void configure(String... keysAndValues) throws Exception {
        // Saving first makes sure the file exists with a line for each key before it is read and
        // edited.
        ModWhitelistConfig.SPEC.save();
        // A second configure without restore would overwrite this with already edited text.
        saved = Files.readString(CONFIG);
        String toml = saved;
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Multiline mode lets ^ and $ match each line, so only the first line beginning with
            // the key is replaced; values go in as raw TOML, which is why lists are passed with
            // brackets and quotes.
            toml = toml.replaceFirst("(?m)^" + keysAndValues[i] + " = .*$", keysAndValues[i] + " = " + keysAndValues[i + 1]);
        }
        Files.writeString(CONFIG, toml);
        // Pointing the spec at the file again makes the server use the edited values.
        ModWhitelistConfig.SPEC.setFile(CONFIG);
    }

    @AfterEach
    void restore() throws Exception {
        System.clearProperty("standin.clientMod");
        // A test that never configured has nothing to write back.
        if (saved == null) return;
        Files.writeString(CONFIG, saved);
        ModWhitelistConfig.SPEC.setFile(CONFIG);
    }

    @Test
    void aClientMissingARequiredModIsKickedAndTheKickLogged() throws Exception {
        Host host = Host.boot(true);
        // The kick reason names jei, the required mod the client does not report.
        configure("enabled", "true", "requiredMods", "[\"syvilor\", \"geckolib\", \"jei\"]");
        host.login("Picky");
        host.tick(1);
        assertNull(host.player());
        assertTrue(String.join("\n", host.screenText()).contains("You have disallowed mods installed: Missing required: jei"));
        assertTrue(Files.readString(Path.of("logs/mod_whitelist.log")).contains("KICK | Player: Picky"));
    }

    @Test
    void aClientThatSendsNoModListIsKickedWhenTheReplyTimeRunsOut() throws Exception {
        Host host = Host.boot(true);
        configure("enabled", "true", "replyTimeoutSeconds", "1");
        host.login("Prompt");
        // A second client, not of this process: it never sends its mod list.
        ServerPlayer silent = new ServerPlayer(host.server(), host.server().overworld(), new GameProfile(UUID.randomUUID(), "Silent"));
        host.server().getPlayerList().placeNewPlayer(new Connection(false), silent);
        // 21 ticks at 20 per second run just past the one-second reply time.
        host.tick(21);
        assertNull(host.server().getPlayerList().getPlayer(silent.getUUID()));
        assertEquals("§cYou have disallowed mods installed: No mod list sent within 1s of joining",
                silent.connection.getDisconnectReason().getString());
        // Only the silent player is kicked; the host's player, which sent its list, stays.
        assertNotNull(host.player());
    }

    @Test
    void theGateLetsClientsWithoutTheModOrOnAnotherVersionInWhenSetSo() throws Exception {
        Host host = Host.boot(true);
        configure("kickClientsWithoutMod", "false");
        System.setProperty("standin.clientMod", "none");
        host.login("Guest");
        assertNotNull(host.player());
        // Puts the saved text back before the second setting, so kickClientsWithoutMod is true
        // again and saved again holds the unedited file.
        restore();

        configure("requireMatchingVersion", "false");
        System.setProperty("standin.clientMod", "0.9.0");
        host.login("Veteran");
        assertNotNull(host.player());
    }
}
