package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Hunting: a Scav with {@link ScavEntity#huntsTarget()} that is targeting a
 * live entity farther than {@link #ARRIVE_DIST} away walks toward it.
 *
 * Does not attack by itself; it only moves and looks. Repaths on a short
 * fixed interval while the target stays valid.
 */
public class ScavHuntGoal extends Goal {

    /** Ticks between repaths. */
    private static final int REPATH_INTERVAL_TICKS = 10;
    /** Once inside this range the goal stops. */
    private static final double ARRIVE_DIST = 3.0;

    private final ScavEntity scav;
    private int repathCooldown;

    public ScavHuntGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!this.scav.huntsTarget()) return false;
        LivingEntity target = this.scav.getTarget();
        if (target == null || !target.isAlive()) return false;
        // This compares squared distances, so it means strictly more than 3 blocks away.
        return this.scav.distanceToSqr(target) > ARRIVE_DIST * ARRIVE_DIST;
    }

    @Override
    public boolean canContinueToUse() {
        // The goal ends on arrival, on target death, or when huntsTarget() turns false.
        return this.canUse();
    }

    @Override
    public void start() {
        // Zero makes the first tick's pre-decrement reach -1, so the first path starts
        // immediately.
        this.repathCooldown = 0;
    }

    @Override
    public void stop() {
        this.scav.getNavigation().stop();
        this.repathCooldown = 0;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticking every tick keeps the look smooth and makes the repath interval count real ticks.
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = this.scav.getTarget();
        // The target can be cleared between canContinueToUse() and tick().
        if (target == null) return;

        // Keep looking at the target every tick.
        this.scav.getLookControl().setLookAt(target, 30.0F, 30.0F);

        // With an interval of 10, this repaths on ticks 1, 11, 21 and so on.
        if (--this.repathCooldown > 0) return;
        this.repathCooldown = REPATH_INTERVAL_TICKS;
        this.scav.getNavigation().moveTo(target, 1.0D);
    }
}
