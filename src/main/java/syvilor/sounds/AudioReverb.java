package syvilor.sounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Room reverb at a listener's position: the more enclosed the place, the louder and lower a sound.
 */
public final class AudioReverb {

    /** How far a wall may be and still count as enclosing. */
    private static final int WALL_RANGE = 8;

    private AudioReverb() {}

    public record ReverbProfile(float volumeBoost, float pitchDip) {}

    /**
     * Enclosure is the share of the six axis directions that hit a solid block within 8 blocks.
     * A fully enclosed room gives +25% volume and -0.04 pitch.
     */
    public static ReverbProfile profileFor(Level level, Vec3 position) {
        BlockPos origin = BlockPos.containing(position);
        int walls = 0;
        for (Direction direction : Direction.values()) {
            BlockPos pos = origin;
            for (int i = 1; i <= WALL_RANGE; i++) {
                pos = pos.relative(direction);
                if (level.getBlockState(pos).isSolid()) {
                    walls++;
                    break;
                }
            }
        }
        float enclosure = walls / 6.0f;
        return new ReverbProfile(1.0f + 0.25f * enclosure, -0.04f * enclosure);
    }
}
