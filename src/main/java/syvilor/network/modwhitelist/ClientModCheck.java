/*
 * Decides during the configuration phase whether a connecting client should be turned away,
 * judging only by which network channels that client has registered. It then builds the disconnect
 * text with a clickable download link. A client lacking the character-sync channel is treated as
 * lacking the mod, and one lacking the version channel is treated as running another version.
 * rejectIncompatibleClient returns true only after it has already called disconnect, so a true
 * result means the caller should stop handling that client.
 */
package syvilor.network.modwhitelist;

import syvilor.config.ModWhitelistConfig;
import syvilor.network.character.SyncCharacterPacket;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientModCheck {

    private static final Logger LOGGER = LoggerFactory.getLogger("ClientModCheck");
    private static final String URL_PLACEHOLDER = "{url}";

    private ClientModCheck() {}

    /**
     * Reads the version of the loaded container with id "syvilor", or returns "unknown" when no
     * such container is present.
     */
    public static String localVersion() {
        return ModList.get().getModContainerById("syvilor")
                .map(mod -> mod.getModInfo().getVersion().toString())
                .orElse("unknown");
    }

    public static boolean rejectIncompatibleClient(ServerConfigurationPacketListener listener) {
        if (!ModWhitelistConfig.shouldKickClientsWithoutMod()) {
            return false;
        }

        Connection connection = listener.getConnection();
        // In-memory connections are never checked or rejected.
        if (connection.isMemoryConnection()) {
            return false;
        }

        if (!hasChannel(connection, SyncCharacterPacket.TYPE.id())) {
            LOGGER.info("[ClientModCheck] A client without the mod tried to join - sent to {}",
                    ModWhitelistConfig.getDownloadUrl());
            listener.disconnect(withDownloadLink(ModWhitelistConfig.getMissingModTemplate()));
            return true;
        }

        if (!ModWhitelistConfig.shouldRequireMatchingVersion()) {
            return false;
        }

        // Having this channel registered is taken as a matching version; no version string is
        // compared here.
        if (hasChannel(connection, ModVersionChannel.TYPE.id())) {
            return false;
        }

        LOGGER.info("[ClientModCheck] A client on a different version of the mod tried to join (server runs {}) - sent to {}",
                localVersion(), ModWhitelistConfig.getDownloadUrl());
        // The client's own version is not known here, so the fixed text "different version" fills
        // the second template slot.
        listener.disconnect(withDownloadLink(ModWhitelistConfig.getVersionMismatchTemplate(
                localVersion(), "different version")));
        return true;
    }

    /**
     * Splits the template at the first {url} only. For example, "Get it at {url} now" becomes "Get
     * it at ", then the underlined clickable URL, then " now"; later {url} markers stay as plain
     * text.
     */
    private static Component withDownloadLink(String template) {
        String url = ModWhitelistConfig.getDownloadUrl();
        int at = template.indexOf(URL_PLACEHOLDER);
        if (at < 0) {
            return Component.literal(template);
        }
        MutableComponent link = Component.literal(url).withStyle(style -> style
                .withUnderlined(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url)));
        return Component.literal(template.substring(0, at))
                .append(link)
                .append(Component.literal(template.substring(at + URL_PLACEHOLDER.length())));
    }

    private static boolean hasChannel(Connection connection, ResourceLocation channel) {
        return NetworkRegistry.hasChannel(connection, null, channel);
    }
}
