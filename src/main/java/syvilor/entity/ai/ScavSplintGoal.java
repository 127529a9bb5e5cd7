/*
 * Holds movement and look while a splint goes on. It starts when any fracture bit is set, a splint
 * is carried and no live target is close. It then counts down splintingDurationTicks and calls
 * trySplintFracture when the count reaches zero. The medkit-in-use flag stays set for the whole
 * run and is cleared in stop.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * A scav with a fractured limb and a splint stands still for a while and splints the first
 * fracture, as long as no target is within reach.
 */
public class ScavSplintGoal extends Goal {

    private final ScavEntity scav;
    private final ScavAiConfig.Medical medical;
    private int ticksLeft;

    public ScavSplintGoal(ScavEntity scav) {
        this.scav = scav;
        this.medical = ScavAiConfig.get().medical;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean isSafe() {
        LivingEntity target = scav.getTarget();
        // A dead target counts as no threat, and a live one only beyond splintSafeTargetDistance.
        return target == null || !target.isAlive() || scav.distanceTo(target) > medical.splintSafeTargetDistance;
    }

    @Override
    public boolean canUse() {
        // A nonzero mask means at least one limb is fractured.
        return scav.getBodyParts().getFractureMask() != 0 && scav.hasSplint() && isSafe();
    }

    @Override
    public boolean canContinueToUse() {
        return ticksLeft > 0 && isSafe();
    }

    @Override
    public void start() {
        ticksLeft = medical.splintingDurationTicks;
        scav.getNavigation().stop();
        scav.setMedkitInUse(true);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        // With a duration of 60 the splint call lands on the 60th tick, leaving ticksLeft at 0 so
        // the goal ends; a target closing in earlier cancels it with no splint.
        if (--ticksLeft <= 0) scav.trySplintFracture();
    }

    @Override
    public void stop() {
        scav.setMedkitInUse(false);
        ticksLeft = 0;
    }
}
