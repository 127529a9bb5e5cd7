package syvilor.sounds;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * How much of a sound gets through the blocks between a source and a listener.
 */
public final class AudioPropagation {

    /** Samples along the line are one block apart, but never more than this many. */
    private static final int MAX_SAMPLES = 64;
    /** Share of the sound that gets through each solid block; loud sounds carry better. */
    private static final float BLOCK_TRANSMISSION = 0.5f;
    private static final float LOUD_BLOCK_TRANSMISSION = 0.7f;

    private AudioPropagation() {}

    /** @param transmission share of the sound that arrives, from 0 to 1 */
    public record PropagationResult(float transmission) {}

    /**
     * Samples the straight line from {@code from} to {@code to} and loses a share of the sound for
     * every solid block on it.
     */
    public static PropagationResult computePropagation(Level level, Vec3 from, Vec3 to, boolean loud) {
        double dist = from.distanceTo(to);
        int samples = (int) Math.min(MAX_SAMPLES, Math.floor(dist));
        float perBlock = loud ? LOUD_BLOCK_TRANSMISSION : BLOCK_TRANSMISSION;
        float transmission = 1.0f;
        BlockPos last = null;
        for (int i = 1; i < samples; i++) {
            BlockPos pos = BlockPos.containing(from.lerp(to, (double) i / samples));
            if (pos.equals(last)) continue;
            last = pos;
            if (level.getBlockState(pos).isSolid()) transmission *= perBlock;
        }
        return new PropagationResult(transmission);
    }
}
