package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * After losing its target, a scav walks to where the target was last seen and sweeps its gaze
 * around that spot until the lost-contact memory runs out or a new target turns up.
 */
public class ScavLostContactGoal extends Goal {

    private final ScavEntity scav;
    private final ScavAiConfig.Perception perception;
    private Vec3 searchPos;
    private boolean arrived;
    private float baseYaw;
    private int retargetTicks;

    public ScavLostContactGoal(ScavEntity scav) {
        this.scav = scav;
        this.perception = ScavAiConfig.get().perception;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return scav.getTarget() == null && scav.isLostContact() && scav.getLastKnownTargetPos() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        searchPos = scav.getLastKnownTargetPos();
        arrived = false;
        retargetTicks = 0;
        scav.getNavigation().moveTo(searchPos.x, searchPos.y, searchPos.z, perception.lostContactMoveSpeed);
    }

    @Override
    public void stop() {
        scav.getNavigation().stop();
        searchPos = null;
    }

    @Override
    public void tick() {
        Vec3 latest = scav.getLastKnownTargetPos();
        if (latest != null && !latest.equals(searchPos)) start();
        if (!arrived) {
            if (scav.distanceToSqr(searchPos) > perception.lostContactArriveDistSqr && !scav.getNavigation().isDone()) {
                return;
            }
            arrived = true;
            scav.getNavigation().stop();
            baseYaw = scav.getYRot();
        }
        if (--retargetTicks > 0) return;
        retargetTicks = perception.lostContactScanRetargetTicksMin + scav.getRandom().nextInt(
                Math.max(1, perception.lostContactScanRetargetTicksMax - perception.lostContactScanRetargetTicksMin + 1));
        lookAround(scav, baseYaw, perception.lostContactScanSweepDeg);
    }

    /** Looks at a point 8 blocks away at a random yaw within ±sweep of the base yaw. */
    static void lookAround(ScavEntity scav, float baseYaw, double sweepDeg) {
        double yaw = baseYaw + (scav.getRandom().nextDouble() * 2.0 - 1.0) * sweepDeg;
        double rad = yaw * Mth.DEG_TO_RAD;
        scav.getLookControl().setLookAt(scav.getX() - Math.sin(rad) * 8.0, scav.getEyeY(),
                scav.getZ() + Math.cos(rad) * 8.0);
    }
}
