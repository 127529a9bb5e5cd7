package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Picks a cover spot: a random sample of standable positions around the scav, keeping those the
 * threat cannot see (a solid block lies between the threat's eye height and the spot's), and
 * choosing the nearest one to the scav. In a panic, spots farther from the threat are preferred.
 */
public final class ScavCoverEvaluator {

    /** Eye height used for the line-of-sight test at both ends. */
    private static final double EYE_HEIGHT = 1.5;

    private ScavCoverEvaluator() {}

    /** The centre of the best spot's floor block, or null when no sample gives cover. */
    @Nullable
    public static Vec3 findBestCover(ScavEntity scav, Vec3 threat, int radius, int attempts, int verticalRange,
                                     boolean panic) {
        Level level = scav.level();
        BlockPos origin = scav.blockPosition();
        Vec3 threatEye = threat.add(0, EYE_HEIGHT, 0);
        Vec3 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        int r = Math.max(1, radius);
        int v = Math.max(0, verticalRange);
        for (int i = 0; i < attempts; i++) {
            BlockPos candidate = origin.offset(
                    scav.getRandom().nextInt(2 * r + 1) - r,
                    v == 0 ? 0 : scav.getRandom().nextInt(2 * v + 1) - v,
                    scav.getRandom().nextInt(2 * r + 1) - r);
            if (!isStandable(level, candidate)) continue;
            Vec3 spot = new Vec3(candidate.getX() + 0.5, candidate.getY(), candidate.getZ() + 0.5);
            if (!isHidden(level, scav, threatEye, spot.add(0, EYE_HEIGHT, 0))) continue;
            double score = -spot.distanceTo(scav.position());
            if (panic) score += spot.distanceTo(threat) * 0.5;
            if (score > bestScore) {
                bestScore = score;
                best = spot;
            }
        }
        return best;
    }

    private static boolean isStandable(Level level, BlockPos pos) {
        return level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && !level.getBlockState(pos.below()).isAir();
    }

    private static boolean isHidden(Level level, ScavEntity scav, Vec3 threatEye, Vec3 spotEye) {
        return level.clip(new ClipContext(threatEye, spotEye, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, scav))
                .getType() != HitResult.Type.MISS;
    }
}
