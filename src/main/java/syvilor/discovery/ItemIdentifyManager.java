package syvilor.discovery;

import syvilor.loot.LootValueTier;
import syvilor.network.discovery.IdentifyCancelledPayload;
import syvilor.network.discovery.IdentifyProgressPayload;
import syvilor.reputation.LootingExperience;
import syvilor.skill.SkillEffects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side state machine for "hold to identify" timers.
 *
 * <p><b>Flow:</b>
 * <ol>
 *   <li>{@link #begin} computes the hold duration from the item's value tier,
 *       scaled by the Attention skill multiplier; an Attention roll can instead
 *       discover the item instantly. Otherwise a tick-counter session starts.</li>
 *   <li>{@link #onServerTick} advances every active session by one tick. If the
 *       player moves more than {@value #MOVE_CANCEL_THRESHOLD} blocks or starts
 *       sprinting, the session is cancelled and the player receives an
 *       {@code IdentifyCancelledPayload}; death cancels it as well. Otherwise a
 *       periodic progress packet keeps the client bar in sync.</li>
 *   <li>When the counter reaches the target, the item is granted via
 *       {@link ItemDiscoveryManager#discoverItem} with
 *       {@link DiscoverySource#INSPECT} and awarded looting XP via
 *       {@link LootingExperience#awardIdentify}.</li>
 * </ol>
 *
 * <p>Only one session exists per player — starting a new one replaces the
 * previous. Re-inspecting an already-discovered item is a no-op (no timer, no XP).
 */
@EventBusSubscriber(modid = "syvilor")
public final class ItemIdentifyManager {

    /** Distance the player must stay within while identifying. */
    private static final double MOVE_CANCEL_THRESHOLD = 0.35D;

    /** Target duration in ticks by value tier. */
    private static int durationTicksFor(Item item) {
        // A switch expression over an enum must cover every constant, so adding a tier to
        // LootValueTier won't compile until it gets a duration here. At 20 ticks per second, 70
        // ticks is 3.5 seconds.
        return switch (LootValueTier.tierFor(item)) {
            case COMMON -> 20;     // ~1.0s
            case UNCOMMON -> 40;   // ~2.0s
            case RARE -> 70;       // ~3.5s
            case VALUABLE -> 110;  // ~5.5s
            case HIGH_VALUE -> 160; // ~8.0s
        };
    }

    /** One per-player active identification session. */
    private static final class Session {
        final ResourceLocation itemId;
        /**
         * Movement is measured from this fixed point, not from the previous tick, so slow drift
         * adds up toward the cancel threshold.
         */
        final Vec3 startPos;
        final int totalTicks;
        int elapsedTicks;

        Session(ResourceLocation itemId, Vec3 startPos, int totalTicks) {
            this.itemId = itemId;
            this.startPos = startPos;
            this.totalTicks = totalTicks;
        }
    }

    /**
     * Keyed by player UUID, so each player holds at most one session.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    private ItemIdentifyManager() {}

    /**
     * Kick off an identification session for {@code itemId}. Silently no-ops if
     * the item is already discovered. Returns {@code true} when something
     * happened (progress started OR instant find fired), {@code false} otherwise.
     */
    public static boolean begin(ServerPlayer player, ResourceLocation itemId) {
        if (player == null || itemId == null) return false;
        if (ItemDiscoveryManager.hasDiscoveredItem(player, itemId)) return false;

        Item item = BuiltInRegistries.ITEM.get(itemId);
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) return false; // Unknown id — reject cleanly.

        // Clamped to at least one tick. For example, 20 ticks times a 0.5 multiplier gives 10,
        // while 20 times 0.02 rounds to 0 and becomes 1.
        int total = Math.max(1, Math.round(
                durationTicksFor(item) * SkillEffects.attentionLootDurationMultiplier(player)));

        // Attention perk can roll an instant find, skipping the timer altogether.
        if (SkillEffects.rollAttentionInstantFind(player)) {
            // The instant path returns true even when discoverItem reports false. XP follows only
            // a true result.
            if (ItemDiscoveryManager.discoverItem(player, itemId, DiscoverySource.INSPECT)) {
                LootingExperience.awardIdentify(player, item);
            }
            return true;
        }

        Session session = new Session(itemId, player.position(), total);
        // Replaces any earlier session for this player without sending a cancel packet for the old
        // one.
        ACTIVE.put(player.getUUID(), session);
        // Sent at zero so the client bar appears before the first periodic update on tick 4.
        PacketDistributor.sendToPlayer(player,
                new IdentifyProgressPayload(itemId, 0, total));
        return true;
    }

    /** Stop any in-flight session for {@code player} and notify the client. */
    public static void cancel(ServerPlayer player, String reason) {
        if (player == null) return;
        // Removing first means the cancel packet goes out only when a session existed.
        Session session = ACTIVE.remove(player.getUUID());
        if (session == null) return;
        PacketDistributor.sendToPlayer(player,
                new IdentifyCancelledPayload(session.itemId, reason));
    }

    /** {@code true} if {@code player} has an in-flight identification session. */
    public static boolean isIdentifying(ServerPlayer player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    /** Advance every active session. Called once per server tick. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) return;
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, Session>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Session> entry = it.next();
            Session session = entry.getValue();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            // Offline or dead players are dropped silently, with no packet sent.
            if (player == null || !player.isAlive()) {
                it.remove();
                continue;
            }
            // Movement beyond a small threshold or sprinting breaks the hold.
            if (player.position().distanceTo(session.startPos) > MOVE_CANCEL_THRESHOLD
                    || player.isSprinting()) {
                // Sprinting also reports the reason "moved".
                it.remove();
                PacketDistributor.sendToPlayer(player,
                        new IdentifyCancelledPayload(session.itemId, "moved"));
                continue;
            }
            // Counting comes before the completion check. A 20-tick session finishes on the 20th
            // tick after begin, and a 1-tick session on the first.
            session.elapsedTicks++;
            if (session.elapsedTicks >= session.totalTicks) {
                it.remove();
                // Completion sends no final progress packet. XP is awarded only when discoverItem
                // reports true.
                if (ItemDiscoveryManager.discoverItem(player, session.itemId, DiscoverySource.INSPECT)) {
                    Item item = BuiltInRegistries.ITEM.get(session.itemId);
                    LootingExperience.awardIdentify(player, item);
                }
            } else if ((session.elapsedTicks % 4) == 0) {
                // Progress every 4 ticks (5/s) is plenty smooth.
                PacketDistributor.sendToPlayer(player,
                        new IdentifyProgressPayload(session.itemId, session.elapsedTicks, session.totalTicks));
            }
        }
    }

    /** Cancel on death so respawns don't carry a dangling session. */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The tick loop would also drop a dead player's session, but only this path tells the
        // client why.
        cancel(player, "died");
    }

    /** Drop sessions on logout so the map doesn't leak. */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // No packet is sent, since the player is leaving.
            ACTIVE.remove(player.getUUID());
        }
    }

    /** Clear all in-flight sessions. */
    public static void clearAll() {
        // Sends no cancel packets to any client.
        ACTIVE.clear();
    }

    /**
     * @param item The item whose tooltip we're previewing.
     * @return Base identification duration in ticks, ignoring perks.
     */
    public static int previewDurationTicks(Item item) {
        // Null yields 0. The Attention multiplier and instant roll are not applied.
        return item == null ? 0 : durationTicksFor(item);
    }

    /** @return a snapshot of the currently active identification item ids. */
    public static List<ResourceLocation> activeIds() {
        // Two players identifying the same item both contribute, so the list can hold duplicates.
        List<ResourceLocation> out = new ArrayList<>(ACTIVE.size());
        for (Session s : ACTIVE.values()) out.add(s.itemId);
        return out;
    }
}
