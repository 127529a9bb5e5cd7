package syvilor.sounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * How well an AI listener hears a sound: a linear distance falloff over the sound type's range,
 * times what gets through the blocks in between.
 */
public final class AudioDetection {

    private AudioDetection() {}

    /** Sound kinds, each with the distance at which it fades out completely. */
    public enum SoundType {
        GUNSHOT(120.0, true),
        FOOTSTEP(20.0, false),
        IMPACT(40.0, true),
        RELOAD(25.0, false),
        VOICE(35.0, false),
        OTHER(30.0, false);

        private final double range;
        private final boolean loud;

        SoundType(double range, boolean loud) {
            this.range = range;
            this.loud = loud;
        }
    }

    /** Audibility from 0 (inaudible) to 1 (at the source, in the open). */
    public static float computeAudibility(ServerLevel level, Vec3 origin, LivingEntity listener, SoundType type) {
        Vec3 ear = listener.getEyePosition();
        double dist = ear.distanceTo(origin);
        if (dist >= type.range) return 0f;
        float falloff = (float) (1.0 - dist / type.range);
        return falloff * AudioPropagation.computePropagation(level, origin, ear, type.loud).transmission();
    }
}
