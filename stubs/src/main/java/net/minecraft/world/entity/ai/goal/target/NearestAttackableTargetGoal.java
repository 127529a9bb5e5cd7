// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Picks the nearest living entity of the class within follow range (seen, if asked) as the mob's target. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    protected final Class<T> targetType;
    protected final int randomInterval;
    private final boolean mustSee;
    private final Predicate<LivingEntity> selector;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    /**
     * mustReach is ignored here; the game then skips targets the mob cannot reach by path.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       Predicate<LivingEntity> selector) {
        this.mob = mob;
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.mustSee = mustSee;
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    private double followDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    private boolean valid(LivingEntity candidate) {
        if (candidate == mob || !candidate.isAlive()) return false;
        if (candidate instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        if (selector != null && !selector.test(candidate)) return false;
        return !mustSee || mob.hasLineOfSight(candidate);
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        double range = followDistance();
        // This stub does no visibility scaling, while the game shrinks the range for invisible
        // targets.
        AABB box = mob.getBoundingBox().inflate(range, 4.0, range);
        LivingEntity nearest = null;
        double best = range * range;
        for (T candidate : mob.level().getEntitiesOfClass(targetType, box, this::valid)) {
            double d = mob.distanceToSqr(candidate);
            if (d <= best) {
                best = d;
                nearest = candidate;
            }
        }
        this.target = nearest;
        return nearest != null;
    }

    /**
     * Sight is not rechecked here; with mustSee set, the game drops a target unseen for 60 ticks.
     */
    @Override
    public boolean canContinueToUse() {
        LivingEntity current = mob.getTarget();
        if (current == null || !current.isAlive()) return false;
        double range = followDistance();
        return mob.distanceToSqr(current) <= range * range;
    }

    @Override
    public void start() {
        mob.setTarget(target);
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        target = null;
    }
}
