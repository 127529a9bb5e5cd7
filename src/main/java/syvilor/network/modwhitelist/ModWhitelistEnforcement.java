/*
 * Enforces a reply deadline for the client mod list when kicking is enabled. A login records a
 * deadline in PENDING, a received list is claimed through claimReply, and each server tick kicks
 * players whose deadline passed without a reply. REPLIED covers a list that was claimed before the
 * login event fired, and logout clears both collections. The tick loop removes entries while
 * iterating PENDING, which ConcurrentHashMap permits without failing.
 */
package syvilor.network.modwhitelist;

import syvilor.config.ModWhitelistConfig;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "syvilor")
public final class ModWhitelistEnforcement {

    /**
     * Maps a player's UUID to the server tick at or after which they are kicked for not replying.
     */
    private static final Map<UUID, Long> PENDING = new ConcurrentHashMap<>();

    /**
     * UUIDs whose mod list has already been claimed this session; a later list from the same
     * player is ignored.
     */
    private static final Set<UUID> REPLIED = ConcurrentHashMap.newKeySet();

    private ModWhitelistEnforcement() {}

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!ModWhitelistConfig.isEnabled() || !ModWhitelistConfig.shouldKick()) {
            return;
        }

        if (player.getServer() == null || player.getServer().isSingleplayer()) {
            return;
        }

        // The mod list may already have arrived before this event fired
        if (REPLIED.contains(player.getUUID())) {
            return;
        }
        // For example, a 10 second timeout at tick 1000 gives a deadline of 1200; a timeout of 0
        // or below still waits one second, 20 ticks.
        long deadline = player.getServer().getTickCount()
                + Math.max(1, ModWhitelistConfig.getReplyTimeoutSeconds()) * 20L;
        PENDING.put(player.getUUID(), deadline);
    }

    @SubscribeEvent
    public static void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        PENDING.remove(event.getEntity().getUUID());
        REPLIED.remove(event.getEntity().getUUID());
    }

    /**
     * Returns true only for the first claim since the player's last logout; it also cancels any
     * pending deadline, so a replying player is never kicked for silence.
     */
    public static boolean claimReply(ServerPlayer player) {
        PENDING.remove(player.getUUID());
        return REPLIED.add(player.getUUID());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING.isEmpty()) {
            return;
        }
        long now = event.getServer().getTickCount();
        for (Map.Entry<UUID, Long> entry : PENDING.entrySet()) {
            // Deadline not reached yet; the entry stays for a later tick.
            if (now < entry.getValue()) {
                continue;
            }
            PENDING.remove(entry.getKey());
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            // The player already left; the expired entry is dropped without further action.
            if (player == null) {
                continue;
            }
            ModWhitelistHandler.kickForNoReply(player);
        }
    }
}
