/*
 * Static entry points that tell Scavs near a sound origin about the sound. Each scans an
 * axis-aligned box around the origin, skips dead Scavs and, for some entry points, those with a
 * cover alarm or one excluded Scav. It then runs a hearing test and calls hearGunshot,
 * hearFootstep or panicFromExplosion. The box only limits the candidates; the hearing test decides
 * who reacts.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.sounds.AudioDetection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Helpers for alerting nearby Scavs to sounds: gunshots, footsteps and other noise. Candidates
 * are gathered with a bounding-box scan and then gated by
 * {@link AudioDetection#computeAudibility} against a per-type threshold.
 */
public final class ScavSoundAlerts {
    /**
     * Cap on the footstep scan box, also used as the footstep range in maxAudibleRange.
     */
    private static final double FOOTSTEP_AUDIBLE_RADIUS = 20.0;

    private ScavSoundAlerts() {
    }

    /**
     * Uses the Scav's own gunshot hearing radius when it has one, otherwise the configured
     * audibility threshold.
     */
    private static boolean hearsGunshot(ServerLevel level, Vec3 origin, ScavEntity scav,
            ScavAiConfig.Perception perception) {
        // Double.MAX_VALUE means no distance cap.
        return hearsGunshot(level, origin, scav, perception, Double.MAX_VALUE);
    }

    private static boolean hearsGunshot(ServerLevel level, Vec3 origin, ScavEntity scav,
                                        ScavAiConfig.Perception perception, double maxDistance) {
        // The cap is applied only when a finite maxDistance is given, before either hearing test.
        if (maxDistance < Double.MAX_VALUE
                && scav.distanceToSqr(origin.x, origin.y, origin.z) > maxDistance * maxDistance) {
            return false;
        }
        double ownRadius = scav.gunshotHearRadius();
        // A positive own radius replaces the audibility test with a plain distance sphere.
        if (ownRadius > 0.0) {
            return scav.distanceToSqr(origin.x, origin.y, origin.z) <= ownRadius * ownRadius;
        }
        return AudioDetection.computeAudibility(level, origin, scav, AudioDetection.SoundType.GUNSHOT)
                > perception.gunshotHearThreshold;
    }

    /**
     * Notifies every living Scav able to hear a gunshot at the origin via
     * {@link ScavEntity#hearGunshot}.
     */
    public static void investigate(ServerLevel level, Vec3 origin, double radius) {
        investigate(level, origin, radius, Double.MAX_VALUE);
    }

    public static void investigate(ServerLevel level, Vec3 origin, double radius, double maxDistance) {
        ScavAiConfig.Perception perception = ScavAiConfig.get().perception;
        // Scan radius is the larger of the caller's radius and the configured gunshot radius,
        // capped by maxDistance: 16, 48 and 32 give 32. The box is a cube, so its corners reach
        // further than the radius; the hearing test narrows this.
        double scanRadius = Math.min(Math.max(radius, perception.gunshotHearRadius), maxDistance);
        AABB scanBox = new AABB(origin, origin).inflate(scanRadius);
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            if (!scav.isAlive() || !hearsGunshot(level, origin, scav, perception, maxDistance)) {
                continue;
            }
            scav.hearGunshot(origin);
        }
    }

    /**
     * Notifies Scavs of a gunshot, skipping those that currently have a cover alarm.
     */
    public static void investigateExceptFleeing(ServerLevel level, Vec3 origin, double radius) {
        ScavAiConfig.Perception perception = ScavAiConfig.get().perception;
        // Same scan as investigate but with no distance cap.
        AABB scanBox = new AABB(origin, origin).inflate(Math.max(radius, perception.gunshotHearRadius));
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            if (!scav.isAlive() || scav.hasCoverAlarm()) {
                continue;
            }
            if (hearsGunshot(level, origin, scav, perception)) {
                scav.hearGunshot(origin);
            }
        }
    }

    /**
     * Notifies living Scavs that hear a footstep-level sound at the origin via
     * {@link ScavEntity#hearFootstep}.
     */
    public static void lookOnly(ServerLevel level, Vec3 origin, double radius) {
        // Caller radius capped at 20 blocks, so 30 becomes 20.
        AABB scanBox = new AABB(origin, origin).inflate(Math.min(radius, FOOTSTEP_AUDIBLE_RADIUS));
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            if (!scav.isAlive()) {
                continue;
            }
            float audibility = AudioDetection.computeAudibility(level, origin, scav,
                    AudioDetection.SoundType.FOOTSTEP);
            // Same footstep threshold that alert uses.
            if (audibility > 0.1F) {
                scav.hearFootstep(origin);
            }
        }
    }

    /**
     * {@link #lookOnly} raising no alert for the excluded scav.
     */
    public static void lookOnly(ServerLevel level, Vec3 origin, double radius, ScavEntity exclude) {
        AABB scanBox = new AABB(origin, origin).inflate(Math.min(radius, FOOTSTEP_AUDIBLE_RADIUS));
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            // Exclusion compares by reference.
            if (scav == exclude || !scav.isAlive()) {
                continue;
            }
            float audibility = AudioDetection.computeAudibility(level, origin, scav,
                    AudioDetection.SoundType.FOOTSTEP);
            if (audibility > 0.1F) {
                scav.hearFootstep(origin);
            }
        }
    }

    /** Grenade pin pull: panics Scavs within {@code grenadePinHearRadius} that can hear it and have no cover alarm. */
    public static void panicFromPinPull(ServerLevel level, Vec3 origin) {
        // A pin pull is scored as a RELOAD sound and must beat 0.25 audibility, the same threshold
        // alert uses for RELOAD.
        double radius = ScavAiConfig.get().perception.grenadePinHearRadius;
        AABB scanBox = new AABB(origin, origin).inflate(radius);
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            if (!scav.isAlive() || scav.hasCoverAlarm()) {
                continue;
            }
            float audibility = AudioDetection.computeAudibility(level, origin, scav,
                    AudioDetection.SoundType.RELOAD);
            if (audibility > 0.25f) {
                scav.panicFromExplosion(origin);
            }
        }
    }

    public static void alert(ServerLevel level, Vec3 origin, double radius, AudioDetection.SoundType type) {
        // Gunshots widen the scan to at least the configured hearing radius; other types are
        // capped at their range from maxAudibleRange, so a VOICE sound with radius 50 scans 35.
        double scanRadius = type == AudioDetection.SoundType.GUNSHOT
                ? Math.max(radius, ScavAiConfig.get().perception.gunshotHearRadius)
                : Math.min(radius, maxAudibleRange(type));
        AABB scanBox = new AABB(origin, origin).inflate(scanRadius);
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            if (!scav.isAlive()) {
                continue;
            }
            float audibility = AudioDetection.computeAudibility(level, origin, scav, type);
            // Exhaustive switch over the six sound types; adding a type means adding a threshold
            // here and a range in maxAudibleRange.
            float threshold = switch (type) {
                case GUNSHOT -> (float) ScavAiConfig.get().perception.gunshotHearThreshold;
                case FOOTSTEP -> 0.1f;
                case IMPACT -> 0.2f;
                case RELOAD -> 0.25f;
                case VOICE -> 0.2f;
                case OTHER -> 0.3f;
            };
            if (audibility > threshold) {
                // Impacts raise the gunshot reaction; every other type raises the footstep
                // reaction.
                if (type == AudioDetection.SoundType.GUNSHOT || type == AudioDetection.SoundType.IMPACT) {
                    scav.hearGunshot(origin);
                } else {
                    scav.hearFootstep(origin);
                }
            }
        }
    }

    /**
     * Per-type cap on how far a sound of that type is scanned.
     */
    private static double maxAudibleRange(AudioDetection.SoundType type) {
        return switch (type) {
            case GUNSHOT -> ScavAiConfig.get().perception.gunshotHearRadius;
            case FOOTSTEP -> FOOTSTEP_AUDIBLE_RADIUS;
            case IMPACT -> 40.0;
            case RELOAD -> 25.0;
            case VOICE -> 35.0;
            case OTHER -> 30.0;
        };
    }
}
