package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Idle scavs walk in small groups: each follows the idle scav with the lowest id nearby (the
 * leader), keeping between the configured minimum and maximum distance. A leader with a full
 * group takes no more followers.
 */
public class ScavGroupFollowGoal extends Goal {

    private static final int RECHECK_INTERVAL = 20;
    private static final double FOLLOW_SPEED = 0.9;

    private final ScavEntity scav;
    private final ScavAiConfig.Squad squad;
    private ScavEntity leader;
    private int cooldown;

    public ScavGroupFollowGoal(ScavEntity scav) {
        this.scav = scav;
        this.squad = ScavAiConfig.get().squad;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    private static boolean isIdle(ScavEntity s) {
        return s.isAlive() && s.getTarget() == null && !s.hasCoverAlarm();
    }

    @Override
    public boolean canUse() {
        if (!isIdle(scav)) return false;
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        cooldown = RECHECK_INTERVAL;
        leader = findLeader();
        return leader != null && scav.distanceTo(leader) > squad.idleGroupFollowMaxDistance;
    }

    @Override
    public boolean canContinueToUse() {
        return leader != null && isIdle(scav) && isIdle(leader)
                && scav.distanceTo(leader) > squad.idleGroupFollowMinDistance;
    }

    @Override
    public void start() {
        scav.getNavigation().moveTo(leader, FOLLOW_SPEED);
    }

    @Override
    public void tick() {
        if (leader != null && scav.getNavigation().isDone()) scav.getNavigation().moveTo(leader, FOLLOW_SPEED);
    }

    @Override
    public void stop() {
        leader = null;
        scav.getNavigation().stop();
    }

    private ScavEntity findLeader() {
        List<ScavEntity> nearby = scav.level().getEntitiesOfClass(ScavEntity.class,
                scav.getBoundingBox().inflate(squad.idleGroupRadius), ScavGroupFollowGoal::isIdle);
        ScavEntity lowest = scav;
        for (ScavEntity other : nearby) {
            if (other.getId() < lowest.getId()) lowest = other;
        }
        if (lowest == scav) return null;
        // The leader counts itself; the group is full once it holds idleGroupMaxSize scavs.
        int groupSize = 1;
        for (ScavEntity other : nearby) {
            if (other != lowest && other != scav && other.distanceTo(lowest) <= squad.idleGroupFollowMaxDistance) groupSize++;
        }
        return groupSize < squad.idleGroupMaxSize ? lowest : null;
    }
}
