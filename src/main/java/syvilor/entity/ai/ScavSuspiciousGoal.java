/*
 * Follows the scav's suspicion state each tick. While isInvestigating is false it only turns to
 * look one block above the sound. Once true it paths to the sound once and counts as arrived when
 * within investigateArriveDistSqr or when navigation ends. After that it periodically calls
 * ScavLostContactGoal.lookAround around its arrival yaw. A newer suspicious position restarts
 * everything from the look phase through start.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Reaction to a heard sound: the scav first looks toward it, then walks (faster for a gunshot)
 * to the spot and sweeps its gaze around until the suspicion runs out or a target turns up.
 */
public class ScavSuspiciousGoal extends Goal {

    private final ScavEntity scav;
    private final ScavAiConfig.Perception perception;
    private Vec3 soundPos;
    private boolean moving;
    private boolean arrived;
    /**
     * Fixed at arrival so the sweeps stay centred on one heading instead of drifting with each
     * look.
     */
    private float baseYaw;
    private int retargetTicks;

    public ScavSuspiciousGoal(ScavEntity scav) {
        this.scav = scav;
        this.perception = ScavAiConfig.get().perception;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return scav.getTarget() == null && scav.isSuspicious() && scav.getSuspiciousPos() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        soundPos = scav.getSuspiciousPos();
        moving = false;
        arrived = false;
        retargetTicks = 0;
    }

    @Override
    public void stop() {
        scav.getNavigation().stop();
        soundPos = null;
    }

    @Override
    public void tick() {
        Vec3 latest = scav.getSuspiciousPos();
        // A position that differs by value resets moving, arrived and the scan timer; an equal
        // position keeps the progress made.
        if (latest != null && !latest.equals(soundPos)) start();
        if (!scav.isInvestigating()) {
            // Look-only phase.
            scav.getLookControl().setLookAt(soundPos.x, soundPos.y + 1.0, soundPos.z);
            return;
        }
        if (!moving) {
            moving = true;
            double speed = scav.isInvestigatingGunshot() ? perception.gunshotInvestigateSpeed : perception.investigateSpeed;
            scav.getNavigation().moveTo(soundPos.x, soundPos.y, soundPos.z, speed);
        }
        if (!arrived) {
            // A finished path also counts as arrival, so an unreachable spot still leads to
            // scanning from wherever the scav stopped.
            if (scav.distanceToSqr(soundPos) > perception.investigateArriveDistSqr && !scav.getNavigation().isDone()) {
                return;
            }
            arrived = true;
            scav.getNavigation().stop();
            baseYaw = scav.getYRot();
        }
        // retargetTicks starts at 0, so the first decrement gives -1 and the first sweep happens
        // on the arrival tick.
        if (--retargetTicks > 0) return;
        // Picks min to max ticks inclusive, for example min 20 and max 40 give 20 to 40. Math.max
        // keeps the nextInt bound at least 1 when max is set below min.
        retargetTicks = perception.investigateScanRetargetTicksMin + scav.getRandom().nextInt(
                Math.max(1, perception.investigateScanRetargetTicksMax - perception.investigateScanRetargetTicksMin + 1));
        ScavLostContactGoal.lookAround(scav, baseYaw, perception.investigateScanSweepDeg);
    }
}
