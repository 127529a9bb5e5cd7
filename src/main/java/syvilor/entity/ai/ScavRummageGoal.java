package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.sounds.PositionalAudio;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * The looting walk that ScavSearchLootGoal and ScavLootGroundContainerGoal share: while idle, a
 * scav walks to the nearest entity it may loot and takes its items one at a time, crouching as it
 * rummages. It holds the entity's search claim while it works, so no player searches it at the
 * same time, and remembers it as looted once nothing more moves.
 */
abstract class ScavRummageGoal<T extends Entity> extends Goal {

    protected static final double SEARCH_RADIUS = 24.0;
    private static final double LOOT_DIST_SQR = 4.0;
    private static final double MOVE_SPEED = 1.0;
    private static final int RECHECK_INTERVAL = 20;
    private static final int PAUSE_TICKS_MIN = 20;
    private static final int PAUSE_TICKS_MAX = 40;
    private static final double RUMMAGE_ALERT_RADIUS = 8.0;

    protected final ScavEntity scav;
    protected T loot;
    private int cooldown;
    private int pauseTicks;

    protected ScavRummageGoal(ScavEntity scav) {
        this.scav = scav;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    /** The nearest entity within SEARCH_RADIUS that the scav may loot, or null. */
    protected abstract T findNearest();

    /** Moves the first item that fits from the loot to the scav; false when nothing moved. */
    protected abstract boolean takeOneItem(ServerLevel level);

    protected abstract boolean isSearchableBy(T loot);

    protected abstract void claimSearcher(T loot);

    protected abstract void releaseSearcher(T loot);

    /** The pickup sound of an item taken, and other scavs nearby looking this way. */
    protected void rummaged(ServerLevel level) {
        PositionalAudio.playPositional(level, scav.position(), SoundEvents.ITEM_PICKUP,
                SoundSource.NEUTRAL, null, 0.6f, 0.8f + scav.getRandom().nextFloat() * 0.2f, 12.0);
        ScavSoundAlerts.lookOnly(level, scav.position(), RUMMAGE_ALERT_RADIUS, scav);
    }

    private boolean isIdle() {
        return scav.getTarget() == null && !scav.hasCoverAlarm() && !scav.hasFullRigOrBackpack();
    }

    @Override
    public boolean isInterruptable() {
        return pauseTicks == 0;
    }

    @Override
    public boolean canUse() {
        if (!isIdle()) return false;
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        cooldown = RECHECK_INTERVAL;
        loot = findNearest();
        return loot != null;
    }

    @Override
    public boolean canContinueToUse() {
        return loot != null && loot.isAlive() && isIdle();
    }

    @Override
    public void start() {
        pauseTicks = 0;
        scav.getNavigation().moveTo(loot, MOVE_SPEED);
    }

    @Override
    public void stop() {
        if (loot != null) releaseSearcher(loot);
        loot = null;
        pauseTicks = 0;
        scav.setShiftKeyDown(false);
        scav.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (loot == null) return;
        if (pauseTicks > 0) {
            scav.getLookControl().setLookAt(loot.getX(), loot.getY(), loot.getZ());
            if (--pauseTicks == 0 && !(scav.level() instanceof ServerLevel level && takeOneItem(level))) {
                scav.markLooted(loot);
                releaseSearcher(loot);
                scav.setShiftKeyDown(false);
                loot = null;
            }
            return;
        }
        if (scav.distanceToSqr(loot) > LOOT_DIST_SQR) {
            if (scav.getNavigation().isDone()) scav.getNavigation().moveTo(loot, MOVE_SPEED);
            return;
        }
        if (!isSearchableBy(loot)) {
            loot = null;
            return;
        }
        claimSearcher(loot);
        scav.getNavigation().stop();
        scav.setShiftKeyDown(true);
        pauseTicks = PAUSE_TICKS_MIN + scav.getRandom().nextInt(PAUSE_TICKS_MAX - PAUSE_TICKS_MIN + 1);
    }
}
