package syvilor.sounds;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.ai.ScavAiConfig;
import syvilor.entity.ai.ScavSoundAlerts;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EarpieceItem;
import syvilor.items.equipment.EarpieceStats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Propagates world-positioned gunshot sounds to every player within audible
 * range using tiered distance attenuation with crossfading between tiers.
 *
 * <h3>Distance tiers</h3>
 * <ul>
 *   <li><strong>0–16</strong>    — "close": played immediately.</li>
 *   <li><strong>16–48</strong>   — "mid".</li>
 *   <li><strong>48–96</strong>   — "far".</li>
 *   <li><strong>96–1500</strong> — "distant".</li>
 * </ul>
 *
 * <h3>Crossfade bands</h3>
 * At tier boundaries a secondary sound plays at reduced volume from the adjacent
 * tier, creating a smooth blend rather than an abrupt hard switch.
 *
 * <h3>Speed of sound delay</h3>
 * "mid", "far", and "distant" sounds are delayed by {@code dist / SPEED_OF_SOUND} ticks.
 * The shooter is always excluded from receiving the shot sound.
 */
@EventBusSubscriber(modid = "syvilor")
public class GunshotSoundHandler {

    // ── Tunable constants ───────────────────────────────────────────────────

    /** Speed of sound in blocks per tick. */
    private static final double SPEED_OF_SOUND = 17.15;

    /** Default maximum audible range. */
    private static final double MAX_AUDIBLE_DISTANCE = 1500.0;

    /** Headroom passed to the distance-volume curve. */
    private static final float LOUDNESS_HEADROOM = 1.15f;

    /** Extra loudness for close shots, passed to the distance-volume curve. */
    private static final float CLOSE_LOUDNESS_BOOST = 3.0f;

    /** Lowest occlusion transmission a gunshot can drop to. */
    private static final float MIN_TRANSMISSION = 0.15f;

    /** Width of the crossfade band around each tier boundary. */
    private static final double CROSSFADE_DISTANCE = 10.0;

    /** Strength passed to {@link PositionalAudio#exaggeratePan}. */
    private static final double PAN_SHARPNESS = 0.55;

    /** Pitch at point-blank range. */
    private static final float NEAR_PITCH = 1.0f;

    /** Pitch at {@link #MAX_AUDIBLE_DISTANCE}. */
    private static final float FAR_PITCH = 0.68f;

    /** Maximum random pitch deviation either way. */
    private static final float PITCH_JITTER = 0.03f;

    /**
     * The upper bound is inclusive. TIERS must stay in ascending maxDistance order: pickTier
     * returns the first tier that holds dist, and findAdjacentTier treats array neighbours as the
     * tiers that share a boundary.
     */
    private record Tier(double maxDistance, boolean delayed, Function<GunSounds, SoundEvent> soundPicker) {}

    /** Distances: 0-16, 16-48, 48-96, 96-1500 */
    private static final Tier[] TIERS = new Tier[]{
            new Tier(16.0,   false, GunSounds::close),
            new Tier(48.0,   true,  GunSounds::mid),
            new Tier(96.0,   true,  GunSounds::far),
            new Tier(1500.0, true,  GunSounds::distant)
    };

    // ── Sound bundle ─────────────────────────────────────────────────────────

    /**
     * Per-gun sound bundle. Missing tier sounds fall back to {@code close}.
     */
    public record GunSounds(
            SoundEvent close,
            @Nullable SoundEvent mid,
            @Nullable SoundEvent far,
            @Nullable SoundEvent distant
    ) {
        public static GunSounds of(SoundEvent close,
                                    @Nullable SoundEvent mid,
                                    @Nullable SoundEvent far,
                                    @Nullable SoundEvent distant) {
            return new GunSounds(close, mid, far, distant);
        }

        @Nullable
        public SoundEvent mid() {
            return mid;
        }

        @Nullable
        public SoundEvent far() {
            return far;
        }

        @Nullable
        public SoundEvent distant() {
            return distant;
        }
    }

    // ── Pending-sound queue ──────────────────────────────────────────────────

    private record Scheduled(
            ServerPlayer player,
            double x, double y, double z,
            SoundEvent sound,
            SoundSource source,
            float volume,
            float pitch,
            long fireTick
    ) {}

    /**
     * scheduleOrSend fills this queue and onServerTick drains it. An entry stays until its
     * fireTick is reached, then it is removed whether or not it is sent.
     */
    private static final List<Scheduled> QUEUE = new ArrayList<>();

    // ── Main method ──────────────────────────────────────────────────────────

    /** @see #playGunshot(ServerLevel, Vec3, GunSounds, SoundSource, ServerPlayer, float, double)
     *  Convenience overload for callers that don't need an explicit cap. */
    public static void playGunshot(ServerLevel level, Vec3 origin, GunSounds sounds,
                                   SoundSource source, @Nullable ServerPlayer shooterToExclude,
                                   float baseVolume) {
        playGunshot(level, origin, sounds, source, shooterToExclude, baseVolume, MAX_AUDIBLE_DISTANCE);
    }

    /**
     * Plays a positioned gunshot to every nearby player using crossfaded tiered
     * distance attenuation.
     *
     * @param level                the server level
     * @param origin               world position of the gunshot
     * @param sounds               per-gun sound bundle
     * @param source               sound category (PLAYERS / NEUTRAL / HOSTILE / etc.)
     * @param shooterToExclude     player who fired the shot (excluded entirely)
     * @param baseVolume           multiplied against the computed volume
     * @param maxAudibleDistance   per-caller cap on how far the sound can
     *                             propagate; tiers beyond it are not used.
     *                             Pass {@value #MAX_AUDIBLE_DISTANCE} for the
     *                             full range.
     */
    public static void playGunshot(ServerLevel level, Vec3 origin, GunSounds sounds,
                                   SoundSource source, @Nullable ServerPlayer shooterToExclude,
                                   float baseVolume, double maxAudibleDistance) {
        // A reject distance of 0 turns the proximity check off; the check only runs for values
        // above zero.
        playGunshot(level, origin, sounds, source, shooterToExclude, baseVolume,
                maxAudibleDistance, 0.0);
    }

    /**
     * As above, but with a proximity reject for packet delivery. Any recipient
     * inside {@code rejectWithinDistance} gets no packet.
     */
    public static void playGunshot(ServerLevel level, Vec3 origin, GunSounds sounds,
                                   SoundSource source, @Nullable ServerPlayer shooterToExclude,
                                   float baseVolume, double maxAudibleDistance,
                                   double rejectWithinDistance) {
        // Read once, so every recipient's delay counts from the same tick.
        final long now = level.getGameTime();
        // Scavs are alerted once per shot, whether or not any player hears it.
        alertNearbyScavs(level, origin, maxAudibleDistance);

        for (ServerPlayer player : level.players()) {
            // A null shooter excludes nobody.
            if (player == shooterToExclude) continue;
            // Players inside the reject radius get nothing.
            if (rejectWithinDistance > 0.0
                    && player.position().distanceTo(origin) <= rejectWithinDistance) continue;

            // The earpiece scales perceived distance, occlusion and gunshot loudness.
            EarpieceStats earpieceStats = getEarpieceStats(player);
            double realDist = player.position().distanceTo(origin);
            // Tier, volume, pitch and delay all use this scaled distance, while the reject check
            // above uses the real one. Example: 40 blocks at a 1.5 multiplier gives 60, the far
            // tier, delayed round(60 / 17.15) = 3 ticks.
            double dist = realDist * earpieceStats.hearingRangeMultiplier();

            // Pick primary tier
            Tier tier = pickTier(dist, maxAudibleDistance);
            // pickTier returns null only when the cap is below 16, the smallest tier bound; in
            // that case no player hears the shot.
            if (tier == null) continue;

            // Find adjacent tier for crossfade blend — the neighbour of the
            // primary tier, if dist is within CROSSFADE_DISTANCE of their boundary.
            Tier adjacentTier = findAdjacentTier(dist, tier);
            // pickTier never picks a tier past the cap, so none is blended in either.
            if (adjacentTier != null && adjacentTier.maxDistance() > maxAudibleDistance) adjacentTier = null;
            double blend = 0.0;
            if (adjacentTier != null) {
                // Blend is 1 at the boundary and fades to 0 at CROSSFADE_DISTANCE.
                double boundaryDist = Math.abs(dist - Math.min(tier.maxDistance(), adjacentTier.maxDistance()));
                // Example: dist 20 in the mid tier sits 4 past the 16 boundary, so blend = 1 -
                // 4/10 = 0.6.
                blend = Math.max(0.0, Math.min(1.0, 1.0 - boundaryDist / CROSSFADE_DISTANCE));
            }

            // Primary tier sound, falling back to close
            SoundEvent primarySound = tier.soundPicker().apply(sounds);
            if (primarySound == null) primarySound = sounds.close();

            // Compute final volume: base × distance × occlusion × vertical × reverb × compression.
            // Earpieces recover part of the occluded loss; transmission never
            // drops below MIN_TRANSMISSION.
            float volume = baseVolume * PositionalAudio.distanceVolume(dist, maxAudibleDistance,
                    LOUDNESS_HEADROOM, CLOSE_LOUDNESS_BOOST);
            AudioPropagation.PropagationResult prop = AudioPropagation.computePropagation(
                    level, origin, player.position(), true);
            float transmission = Math.max(0.0f, Math.min(1.0f, prop.transmission()));
            float occReduction = (float) earpieceStats.occlusionReduction();
            // The earpiece restores a share of what was lost. Transmission 0.4 with reduction 0.5
            // becomes 0.4 + 0.5 × 0.6 = 0.7.
            transmission = Math.min(1.0f, transmission + occReduction * (1.0f - transmission));
            transmission = Math.max(MIN_TRANSMISSION, transmission);
            volume *= transmission;

            // Vertical offset adjusts volume and pitch.
            PositionalAudio.VerticalAudio va = PositionalAudio.computeVerticalAudio(origin, player.position());
            volume *= va.volumeMultiplier();

            // Room reverb based on the listener's surroundings.
            AudioReverb.ReverbProfile reverb = AudioReverb.profileFor(level, player.position());
            volume *= reverb.volumeBoost();

            volume = (float) (volume * earpieceStats.gunshotCompression());

            // Result unused; the panned position is computed again in scheduleOrSend.
            PositionalAudio.exaggeratePan(player, origin, PAN_SHARPNESS);

            // Pitch combines distance falloff + vertical tilt + reverb dip
            float pitch = distancePitch(dist, player);
            pitch += va.pitchDelta();
            pitch += reverb.pitchDip();

            // Schedule — delayed tiers wait for the sound's travel time
            scheduleOrSend(player, origin, tier, primarySound, source, volume, pitch, now, dist);

            // Crossfade: if we're near a boundary, play an adjacent copy faded
            if (adjacentTier != null && blend > 0.01) {
                SoundEvent adjacentSound = adjacentTier.soundPicker().apply(sounds);
                if (adjacentSound == null) adjacentSound = sounds.close();
                // Scale down by blend so the primary dominates
                float adjVolume = volume * (float) blend * 0.5f;
                // The copy is at most half the primary's volume; blend 0.6 gives 0.3 × volume. It
                // reuses the primary's pitch, jitter included, and the same dist. So a delayed
                // copy arrives with the primary, while a close-tier copy plays at once.
                scheduleOrSend(player, origin, adjacentTier, adjacentSound, source,
                        adjVolume, pitch, now, dist);
            }
        }
    }

    /**
     * Lets nearby scavs investigate the shot, using their configured gunshot
     * hearing radius.
     */
    private static void alertNearbyScavs(ServerLevel level, Vec3 origin, double maxAudibleDistance) {
        // Scav hearing uses its own configured radius plus the caller's cap, not the tier or
        // earpiece logic below.
        ScavSoundAlerts.investigate(level, origin,
                ScavAiConfig.get().perception.gunshotHearRadius, maxAudibleDistance);
    }

    /**
     * Read the player's currently-equipped {@link EarpieceItem} stack, if any,
     * and return its {@link EarpieceStats}. Returns {@link EarpieceStats#NONE}
     * when the player is not wearing an earpiece, so the gunshot pipeline can
     * treat "no earpiece" without a null check.
     */
    private static EarpieceStats getEarpieceStats(ServerPlayer player) {
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        EquipmentSlotData earpieceSlot = character.getSlot(EquipmentSlotType.EARPIECE);
        // A missing slot and an empty slot both count as no earpiece.
        if (earpieceSlot == null || earpieceSlot.isEmpty()) {
            return EarpieceStats.NONE;
        }
        ItemStack stack = earpieceSlot.getItem().getItem().getStack();
        // Any other item in the slot also yields NONE.
        if (stack.getItem() instanceof EarpieceItem earpiece) {
            return earpiece.getEarpieceStats();
        }
        return EarpieceStats.NONE;
    }

    /**
     * Distance-based pitch plus small random variance. Ranges from
     * {@link #NEAR_PITCH} at point-blank to {@link #FAR_PITCH} at
     * {@link #MAX_AUDIBLE_DISTANCE}, with a jitter of ±{@link #PITCH_JITTER}
     * so back-to-back shots at the same range sound slightly different.
     */
    private static float distancePitch(double dist, ServerPlayer player) {
        // Normalised against the fixed MAX_AUDIBLE_DISTANCE, not the caller's cap. Example: dist
        // 750 gives t = 0.5, smooth = 0.5, base = 1.0 - 0.5 × 0.32 = 0.84.
        double t = Math.max(0, Math.min(1, dist / MAX_AUDIBLE_DISTANCE));
        double smooth = t * t * (3.0 - 2.0 * t); // smoothstep for natural curve
        float base = (float) (NEAR_PITCH - smooth * (NEAR_PITCH - FAR_PITCH)); // 1.0 → 0.68
        // Random jitter from the player's RNG
        float jitter = (player.getRandom().nextFloat() - 0.5f) * 2.0f * PITCH_JITTER;
        // nextFloat is in [0, 1), so jitter falls in [-0.03, 0.03). Each call draws once from the
        // listener's RNG.
        return base + jitter;
    }

    /**
     * Returns the first tier whose inclusive bound holds dist, ignoring any cap; null past 1500.
     */
    @Nullable
    private static Tier pickTier(double dist) {
        for (Tier tier : TIERS) {
            if (dist <= tier.maxDistance()) return tier;
        }
        return null;
    }

    /**
     * Cap-aware variant — skips tiers whose maxDistance exceeds the caller's
     * cap. Returns null only if no tier fits under the cap.
     */
    @Nullable
    private static Tier pickTier(double dist, double maxAudibleDistance) {
        for (Tier tier : TIERS) {
            // Bounds are inclusive: dist 16 is close, and 16.01 is mid.
            if (dist <= tier.maxDistance() && tier.maxDistance() <= maxAudibleDistance) {
                return tier;
            }
        }
        // Fall back to the highest tier that fits under the cap.
        for (int i = TIERS.length - 1; i >= 0; i--) {
            // Reached when dist lies past every tier under the cap. Example: dist 200 with cap 96
            // gets the 48–96 tier.
            if (TIERS[i].maxDistance() <= maxAudibleDistance) return TIERS[i];
        }
        return null;
    }

    /**
     * Return the adjacent tier to blend with if [dist] is within
     * CROSSFADE_DISTANCE of a boundary shared with that tier. Returns null
     * if no adjacent boundary is close enough.
     */
    @Nullable
    private static Tier findAdjacentTier(double dist, Tier primaryTier) {
        int primaryIndex = -1;
        for (int i = 0; i < TIERS.length; i++) {
            // Compared by identity; pickTier only returns elements of TIERS, so the index is
            // always found.
            if (TIERS[i] == primaryTier) { primaryIndex = i; break; }
        }
        if (primaryIndex < 0) return null;

        // Check lower boundary (primaryIndex - 1)
        if (primaryIndex > 0) {
            Tier adjacentTier = TIERS[primaryIndex - 1];
            // The lower neighbour's maxDistance is the shared boundary. A match needs dist to lie
            // from 0 up to, but not including, 10 blocks past it.
            double boundaryDist = dist - adjacentTier.maxDistance();
            if (boundaryDist >= 0 && boundaryDist < CROSSFADE_DISTANCE) {
                return adjacentTier;
            }
        }
        // Check upper boundary (primaryIndex + 1)
        if (primaryIndex < TIERS.length - 1) {
            Tier adjacentTier = TIERS[primaryIndex + 1];
            double boundaryDist = primaryTier.maxDistance() - dist;
            if (boundaryDist >= 0 && boundaryDist < CROSSFADE_DISTANCE) {
                return adjacentTier;
            }
        }
        return null;
    }

    /**
     * Schedules a sound for delivery. Undelayed tiers go out immediately.
     * Delayed tiers wait {@code dist / SPEED_OF_SOUND} ticks.
     */
    private static void scheduleOrSend(ServerPlayer player, Vec3 origin, Tier tier,
                                        SoundEvent sound, SoundSource source,
                                        float volume, float pitch, long now, double dist) {
        // Stereo pan adjustment — see PositionalAudio.exaggeratePan.
        Vec3 panPos = PositionalAudio.exaggeratePan(player, origin, PAN_SHARPNESS);

        if (!tier.delayed()) {
            PositionalAudio.sendSound(player, panPos, sound, source, volume, pitch);
        } else {
            // Rounded to the nearest tick: dist 20 waits 1 tick, dist 1500 waits 87.
            long delayTicks = Math.round(dist / SPEED_OF_SOUND);
            // fireTick is based on the shooting level's clock.
            QUEUE.add(new Scheduled(player, panPos.x, panPos.y, panPos.z, sound, source, volume, pitch, now + delayTicks));
        }
    }

    // ── Server tick: drain scheduled sounds ──────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (QUEUE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Scheduled> it = QUEUE.iterator();
        while (it.hasNext()) {
            Scheduled s = it.next();
            ServerLevel level = s.player().level() instanceof ServerLevel sl ? sl : null;
            // fireTick is compared against the listener's current level. If that level isn't a
            // ServerLevel, the entry counts as due at once.
            long now = level != null ? level.getGameTime() : s.fireTick();
            if (now < s.fireTick()) continue;

            // Removed before the liveness checks, so entries for dead or departed players are
            // dropped, not retried.
            it.remove();
            if (!s.player().isAlive()) continue;
            // Looked up by UUID, so entries for disconnected players are dropped.
            if (server.getPlayerList().getPlayer(s.player().getUUID()) == null) continue;

            PositionalAudio.sendSound(
                    s.player(),
                    new Vec3(s.x(), s.y(), s.z()),
                    s.sound(), s.source(), s.volume(), s.pitch());
        }
    }
}
