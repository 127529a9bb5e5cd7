/*
 * Makes an idle scav in a raid dimension leave the raid: it walks to the closest active, available
 * extraction point and is discarded once within the arrive distance. Each scav rolls its own
 * lifetime once, in the constructor, and canUse stays false until its tickCount passes that
 * lifetime. tick measures progress as the best squared distance reached so far. stop sets a retry
 * cooldown only when the walk ended because the scav stalled for extractStuckTimeoutTicks.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.event.RaidGameplayEvents;
import syvilor.raid.ExtractionAvailability;
import syvilor.raid.ExtractionPoint;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * After a few minutes in the raid, an idle scav walks to the nearest open extraction point and
 * leaves the raid there. A scav that stops making progress gives up for a while and retries.
 */
public class ScavExtractGoal extends Goal {

    private static final int REPATH_TICKS = 40;

    private final ScavEntity scav;
    private final ScavAiConfig.Objective objective;
    /** Ticks in the world before this scav wants to leave, rolled once. */
    private final int lifetimeTicks;
    private Vec3 exit;
    private int retryCooldown;
    private int repathCooldown;
    private int stuckTicks;
    private double bestDistSqr;

    public ScavExtractGoal(ScavEntity scav) {
        this.scav = scav;
        this.objective = ScavAiConfig.get().objective;
        // The lifetime lies between min and max inclusive. Math.max keeps nextInt's bound at least
        // 1 when max is below min, and the lifetime is then just min. Example: min 2400 and max
        // 6000 give 2400 plus 0 to 3600.
        this.lifetimeTicks = objective.extractMinLifetimeTicks + scav.getRandom().nextInt(
                Math.max(1, objective.extractMaxLifetimeTicks - objective.extractMinLifetimeTicks + 1));
        setFlags(EnumSet.of(Flag.MOVE));
    }

    private boolean isIdle() {
        return scav.getTarget() == null && !scav.hasCoverAlarm();
    }

    @Override
    public boolean canUse() {
        if (!objective.scavExtractEnabled || scav.tickCount < lifetimeTicks || !isIdle()) return false;
        if (!RaidGameplayEvents.isRaidDimension(scav.level())) return false;
        // The retry cooldown only counts down on calls that pass the checks above, that is while
        // the scav is idle, in a raid and past its lifetime.
        if (retryCooldown > 0) {
            retryCooldown--;
            return false;
        }
        exit = findNearestExit();
        return exit != null;
    }

    @Override
    public boolean canContinueToUse() {
        return exit != null && isIdle() && stuckTicks < objective.extractStuckTimeoutTicks;
    }

    @Override
    public void start() {
        stuckTicks = 0;
        repathCooldown = 0;
        // Progress is measured from the distance at the start of this attempt.
        bestDistSqr = scav.distanceToSqr(exit);
    }

    @Override
    public void stop() {
        scav.getNavigation().stop();
        if (exit != null && stuckTicks >= objective.extractStuckTimeoutTicks) {
            retryCooldown = objective.extractRetryDelayTicks;
        }
        exit = null;
    }

    @Override
    public void tick() {
        if (exit == null) return;
        double distSqr = scav.distanceToSqr(exit);
        if (distSqr <= objective.extractArriveDistance * objective.extractArriveDistance) {
            // Extracted: the scav leaves the raid with its gear.
            scav.discard();
            return;
        }
        // A step must beat the best distance by 0.25 squared blocks to reset the stuck counter, so
        // jittering in place does not count as getting closer.
        if (distSqr < bestDistSqr - 0.25) {
            bestDistSqr = distSqr;
            stuckTicks = 0;
        } else {
            stuckTicks++;
        }
        // The scav repaths every 40 ticks, or as soon as the current path ends, so a path that
        // failed or was cut short is tried again.
        if (--repathCooldown <= 0 || scav.getNavigation().isDone()) {
            repathCooldown = REPATH_TICKS;
            scav.getNavigation().moveTo(exit.x, exit.y, exit.z, objective.extractMoveSpeed);
        }
    }

    private Vec3 findNearestExit() {
        Vec3 best = null;
        double bestDist = Double.MAX_VALUE;
        for (ExtractionPoint point : ExtractionPoint.values()) {
            // Points that are inactive or unavailable in this dimension are skipped; if none
            // remain, null is returned and canUse fails.
            if (!point.isActive() || !ExtractionAvailability.isAvailable(scav.level().dimension(), point)) continue;
            BlockPos pos = point.getPosition();
            Vec3 center = new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            double dist = scav.distanceToSqr(center);
            if (dist < bestDist) {
                bestDist = dist;
                best = center;
            }
        }
        return best;
    }
}
