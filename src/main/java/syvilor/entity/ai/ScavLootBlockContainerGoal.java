/*
 * Drives an idle scav to loot block containers nearby; idle here means no target, no cover alarm
 * and room left in its rig or backpack. canUse scans the loaded chunks for the nearest container
 * the scav has not looted and may search, rechecking every 40 calls. tick walks the scav there,
 * claims the search, and generates the loot if the raid has not seeded that position yet. The scav
 * then crouches through repeated 20 to 40 tick pauses, each ending in one item taken. When no item
 * moves, the container is marked looted and released. stop always releases any held claim and
 * stands the scav up.
 */
package syvilor.entity.ai;

import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.entity.ScavEntity;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.sounds.PositionalAudio;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/**
 * While idle, a scav walks to a loot container block in the loaded chunks around it and takes
 * its items one at a time, crouching as it rummages. A container not yet filled this raid is
 * filled first, exactly as it would be for a player. The search claim is held while looting.
 */
public class ScavLootBlockContainerGoal extends Goal {

    private static final int SEARCH_CHUNK_RADIUS = 2;
    /**
     * 6.25 is 2.5 squared, so looting starts within 2.5 blocks of the container's block centre.
     */
    private static final double LOOT_DIST_SQR = 6.25;
    private static final double MOVE_SPEED = 1.0;
    private static final int RECHECK_INTERVAL = 40;
    private static final int PAUSE_TICKS_MIN = 20;
    private static final int PAUSE_TICKS_MAX = 40;
    private static final double RUMMAGE_ALERT_RADIUS = 8.0;

    private final ScavEntity scav;
    private LootContainerBlockEntity target;
    private int cooldown;
    private int pauseTicks;

    public ScavLootBlockContainerGoal(ScavEntity scav) {
        this.scav = scav;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    private boolean isIdle() {
        return scav.getTarget() == null && !scav.hasCoverAlarm() && !scav.hasFullRigOrBackpack();
    }

    @Override
    public boolean isInterruptable() {
        // During a pause, higher-priority goals cannot take over, so a started rummage reaches its
        // item transfer; canContinueToUse can still end it.
        return pauseTicks == 0;
    }

    @Override
    public boolean canUse() {
        // The casts to ServerLevel in findNearest and tick rely on this check.
        if (!isIdle() || !(scav.level() instanceof ServerLevel)) return false;
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        cooldown = RECHECK_INTERVAL;
        target = findNearest((ServerLevel) scav.level());
        return target != null;
    }

    @Override
    public boolean canContinueToUse() {
        // When the scav's gear fills up after an item is taken, it is no longer idle, so the goal
        // ends and stop releases the claim.
        return target != null && !target.isRemoved() && isIdle();
    }

    @Override
    public void start() {
        pauseTicks = 0;
        moveToTarget();
    }

    private void moveToTarget() {
        BlockPos pos = target.getBlockPos();
        scav.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, MOVE_SPEED);
    }

    @Override
    public void stop() {
        if (target != null) target.releaseSearcher(scav);
        target = null;
        pauseTicks = 0;
        scav.setShiftKeyDown(false);
        scav.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (target == null) return;
        Vec3 center = Vec3.atCenterOf(target.getBlockPos());
        if (pauseTicks > 0) {
            scav.getLookControl().setLookAt(center.x, center.y, center.z);
            // When the pause ends, one item is taken. If nothing moved, the block is remembered as
            // looted so findNearest skips it, and the claim is dropped. After a successful take
            // pauseTicks is 0, so the next tick passes the range checks again and rolls a new
            // pause.
            if (--pauseTicks == 0 && !takeOneItem()) {
                scav.markLooted(target.getBlockPos());
                target.releaseSearcher(scav);
                scav.setShiftKeyDown(false);
                target = null;
            }
            return;
        }
        // Out of range, the scav repaths only once the previous path has ended, so a walk in
        // progress is not restarted every tick.
        if (scav.distanceToSqr(center) > LOOT_DIST_SQR) {
            if (scav.getNavigation().isDone()) moveToTarget();
            return;
        }
        // A container the scav may not search is dropped without being marked looted, so a later
        // scan can pick it again; nulling target ends the goal.
        if (!target.isSearchableBy(scav)) {
            target = null;
            return;
        }
        target.claimSearcher(scav);
        ServerLevel level = (ServerLevel) scav.level();
        // Seeding is tracked per level and position, so generateLoot runs only the first time this
        // container is reached in the raid.
        if (!RaidGameplayEvents.isContainerSeeded(level, target.getBlockPos())) {
            target.generateLoot();
            RaidGameplayEvents.markContainerSeeded(level, target.getBlockPos());
        }
        scav.getNavigation().stop();
        scav.setShiftKeyDown(true);
        // nextInt(21) gives 0 to 20, so each pause lasts 20 to 40 ticks.
        pauseTicks = PAUSE_TICKS_MIN + scav.getRandom().nextInt(PAUSE_TICKS_MAX - PAUSE_TICKS_MIN + 1);
    }

    /** Moves the first item that fits from the container to the scav; false when nothing moved. */
    private boolean takeOneItem() {
        if (!(scav.level() instanceof ServerLevel serverLevel)) return false;
        GridInventory inv = target.getInventory();
        // The loop walks a copy because removeItem changes the container's list.
        for (PlacedItem placed : List.copyOf(inv.getItems())) {
            ItemStack stack = placed.getItem().getStack();
            // The scav is offered a copy, and the placed item is removed only when the scav
            // accepts it. A refused item stays in the container and the loop tries the next one.
            if (stack.isEmpty() || !scav.tryStoreOrEquip(stack.copy())) continue;
            inv.removeItem(placed);
            target.setChanged();
            PositionalAudio.playPositional(serverLevel, scav.position(), SoundEvents.ITEM_PICKUP,
                    SoundSource.NEUTRAL, null, 0.6f, 0.8f + scav.getRandom().nextFloat() * 0.2f, 12.0);
            ScavSoundAlerts.lookOnly(serverLevel, scav.position(), RUMMAGE_ALERT_RADIUS, scav);
            return true;
        }
        return false;
    }

    private LootContainerBlockEntity findNearest(ServerLevel level) {
        // >> 4 turns block coordinates into chunk coordinates, flooring negative values; with
        // radius 2 the scan covers a 5 by 5 square of chunks.
        int cx = scav.blockPosition().getX() >> 4;
        int cz = scav.blockPosition().getZ() >> 4;
        LootContainerBlockEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -SEARCH_CHUNK_RADIUS; dx <= SEARCH_CHUNK_RADIUS; dx++) {
            for (int dz = -SEARCH_CHUNK_RADIUS; dz <= SEARCH_CHUNK_RADIUS; dz++) {
                // Unloaded chunks are skipped, so the scan reads only chunks already in memory.
                if (!level.hasChunk(cx + dx, cz + dz)) continue;
                LevelChunk chunk = level.getChunk(cx + dx, cz + dz);
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof LootContainerBlockEntity container)) continue;
                    if (scav.hasLooted(container.getBlockPos()) || !container.isSearchableBy(scav)) continue;
                    double dist = scav.distanceToSqr(Vec3.atCenterOf(container.getBlockPos()));
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = container;
                    }
                }
            }
        }
        return best;
    }
}
