/*
 * Sends an idle scav on walks to a random ground-level spot up to 24 blocks from its patrol anchor
 * on each axis. canUse counts down a random pause and, once it reaches zero, rolls the next pause
 * and picks a new landmark. start flags the scav as exploring and paths there, and tick counts the
 * ticks of the walk. The walk ends when the scav stops being idle, its path finishes or fails, or
 * 600 ticks pass. stop then clears the flag, halts navigation and drops the landmark.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The lowest-priority idle behaviour: now and then a scav strolls to a spot around its patrol
 * anchor (where it first stood), which keeps scavs moving about their area.
 */
public class ScavExploreLandmarkGoal extends Goal {

    private static final int WANDER_RADIUS = 24;
    private static final int MIN_PAUSE_TICKS = 200;
    private static final int MAX_PAUSE_TICKS = 600;
    private static final double MOVE_SPEED = 0.7;
    private static final int MAX_TICKS = 600;

    private final ScavEntity scav;
    private Vec3 landmark;
    private int pause;
    private int ticks;

    public ScavExploreLandmarkGoal(ScavEntity scav) {
        this.scav = scav;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    private boolean isIdle() {
        return scav.getTarget() == null && !scav.hasCoverAlarm() && !scav.isSuspicious() && !scav.isLostContact();
    }

    @Override
    public boolean canUse() {
        if (!isIdle() || scav.getPatrolAnchor() == null) return false;
        if (pause > 0) {
            pause--;
            return false;
        }
        // The next pause is rolled before this walk starts, so the next walk comes 200 to 600 idle
        // checks after this one is chosen; a new goal starts with pause 0 and walks on its first
        // check.
        pause = MIN_PAUSE_TICKS + scav.getRandom().nextInt(MAX_PAUSE_TICKS - MIN_PAUSE_TICKS + 1);
        Vec3 anchor = scav.getPatrolAnchor();
        int x = (int) Math.floor(anchor.x) + scav.getRandom().nextInt(2 * WANDER_RADIUS + 1) - WANDER_RADIUS;
        int z = (int) Math.floor(anchor.z) + scav.getRandom().nextInt(2 * WANDER_RADIUS + 1) - WANDER_RADIUS;
        // The heightmap replaces the Y of 0 with the surface height of that column, ignoring
        // leaves, so the scav aims for open ground and not for tree tops.
        BlockPos ground = scav.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
        landmark = new Vec3(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5);
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // isDone also ends the walk when the path is finished or could not be built.
        return landmark != null && isIdle() && ticks < MAX_TICKS && !scav.getNavigation().isDone();
    }

    @Override
    public void start() {
        ticks = 0;
        scav.setExploringLandmark(true);
        scav.getNavigation().moveTo(landmark.x, landmark.y, landmark.z, MOVE_SPEED);
    }

    @Override
    public void tick() {
        ticks++;
    }

    @Override
    public void stop() {
        scav.setExploringLandmark(false);
        scav.getNavigation().stop();
        landmark = null;
    }
}
