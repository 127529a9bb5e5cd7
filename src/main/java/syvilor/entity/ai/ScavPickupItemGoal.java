/*
 * A movement goal that scans for loose items at most once every RECHECK_INTERVAL idle calls to
 * canUse, walks to the nearest match and, once within reach, offers a copy of its stack to the
 * scav. On success it plays a pickup sound and removes the item entity. On failure it marks the
 * item looted so later scans skip it. In both cases tick clears targetItem, which makes
 * canContinueToUse false and ends the run.
 */
package syvilor.entity.ai;

import syvilor.entity.GroundLootEntity;
import syvilor.entity.ScavEntity;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.sounds.PositionalAudio;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * While idle, a scav walks to a loose item nearby (a dropped item, or ground loot that is not a
 * container) and takes it if it has room; an item it cannot carry is remembered and left.
 */
public class ScavPickupItemGoal extends Goal {

    private static final double SEARCH_RADIUS = 16.0;
    /**
     * Squared reach, so 2.25 means the scav picks up from 1.5 blocks away.
     */
    private static final double PICKUP_DIST_SQR = 2.25;
    private static final double MOVE_SPEED = 1.0;
    /**
     * Number of idle canUse calls skipped between two scans.
     */
    private static final int RECHECK_INTERVAL = 20;
    /**
     * Caps one attempt at 400 ticks, so a target the path never reaches cannot hold the goal
     * forever.
     */
    private static final int MAX_TICKS = 400;

    private final ScavEntity scav;
    private ItemEntity targetItem;
    private int cooldown;
    private int ticks;

    public ScavPickupItemGoal(ScavEntity scav) {
        this.scav = scav;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    private boolean isIdle() {
        return scav.getTarget() == null && !scav.hasCoverAlarm() && !scav.hasFullRigOrBackpack();
    }

    @Override
    public boolean canUse() {
        // Returning before the cooldown is touched means the countdown only runs while the scav is
        // idle.
        if (!isIdle()) return false;
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        // The counter is reset before searching, so an empty search also waits a full interval.
        cooldown = RECHECK_INTERVAL;
        targetItem = findNearestItem();
        return targetItem != null;
    }

    @Override
    public boolean canContinueToUse() {
        // isAlive turns false once the item is discarded or picked up by something else.
        return targetItem != null && targetItem.isAlive() && isIdle() && ticks < MAX_TICKS;
    }

    @Override
    public void start() {
        // Each run starts its own MAX_TICKS budget.
        ticks = 0;
        scav.getNavigation().moveTo(targetItem, MOVE_SPEED);
    }

    @Override
    public void stop() {
        targetItem = null;
        scav.getNavigation().stop();
    }

    @Override
    public void tick() {
        ticks++;
        if (targetItem == null) return;
        if (scav.distanceToSqr(targetItem) > PICKUP_DIST_SQR) {
            // The path is reissued only when the previous one has finished, which also follows an
            // item that drifted away.
            if (scav.getNavigation().isDone()) scav.getNavigation().moveTo(targetItem, MOVE_SPEED);
            return;
        }
        ItemStack stack = targetItem.getItem();
        // The scav gets a copy and the entity keeps its stack, so the item disappears only when
        // storing succeeded.
        if (scav.tryStoreOrEquip(stack.copy())) {
            if (scav.level() instanceof ServerLevel serverLevel) {
                PositionalAudio.playPositional(serverLevel, scav.position(), SoundEvents.ITEM_PICKUP,
                        SoundSource.NEUTRAL, null, 0.6f, 0.8f + scav.getRandom().nextFloat() * 0.2f, 12.0);
            }
            targetItem.discard();
        } else {
            // Remembering a refused item keeps findNearestItem from choosing it again on every
            // scan.
            scav.markLooted(targetItem);
        }
        targetItem = null;
    }

    private ItemEntity findNearestItem() {
        // Ground loot passes only when this scav may search it and its stack is not a container;
        // plain dropped items need only be alive, non-empty and not yet looted.
        List<ItemEntity> items = scav.level().getEntitiesOfClass(ItemEntity.class,
                scav.getBoundingBox().inflate(SEARCH_RADIUS),
                item -> item.isAlive()
                        && !item.getItem().isEmpty()
                        && !scav.hasLooted(item)
                        && !(item instanceof GroundLootEntity ground
                            && (!ground.isSearchableBy(scav) || GroundContainerUtil.isContainer(ground.getItem()))));
        // Squared distance ranks the same as distance; an empty list gives null, so canUse returns
        // false.
        return items.stream().min(Comparator.comparingDouble(scav::distanceToSqr)).orElse(null);
    }
}
