package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Self-heal: a hurt scav carrying a medkit or pills stands still for a while (playing the heal
 * animation) and then uses one, as long as no target is within reach.
 */
public class ScavHealGoal extends Goal {

    private final ScavEntity scav;
    private final ScavAiConfig.Medical medical;
    private int ticksLeft;

    public ScavHealGoal(ScavEntity scav) {
        this.scav = scav;
        this.medical = ScavAiConfig.get().medical;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean isSafe() {
        LivingEntity target = scav.getTarget();
        return target == null || !target.isAlive() || scav.distanceTo(target) > medical.healSafeTargetDistance;
    }

    @Override
    public boolean canUse() {
        return scav.getHealth() < scav.getMaxHealth() * medical.healHealthFraction
                && scav.hasMedkit() && isSafe();
    }

    @Override
    public boolean canContinueToUse() {
        return ticksLeft > 0 && isSafe();
    }

    @Override
    public void start() {
        ticksLeft = medical.healingDurationTicks;
        scav.getNavigation().stop();
        scav.setMedkitInUse(true);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (--ticksLeft <= 0) scav.tryHealWithMedkit();
    }

    @Override
    public void stop() {
        scav.setMedkitInUse(false);
        ticksLeft = 0;
    }
}
