package syvilor.entity.ai;

import syvilor.entity.AirDropEntity;
import syvilor.entity.ScavEntity;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.sounds.PositionalAudio;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Airdrop looting: while idle (no target, no cover alarm), a Scav walks to the
 * nearest landed airdrop it can search and takes items from it one at a time.
 *
 * Interruptible only while not rummaging at the crate (see
 * {@link #isInterruptable()}). Each taken item makes a pickup sound and alerts
 * Scavs within {@link #RUMMAGE_ALERT_RADIUS} to look.
 */
public class ScavLootAirDropGoal extends Goal {

    private static final double SEARCH_RADIUS = 80.0;
    private static final double SEARCH_RADIUS_SQR = SEARCH_RADIUS * SEARCH_RADIUS;
    private static final double LOOT_RADIUS_SQR = 4.0; // within 2 blocks
    private static final double MOVE_SPEED = 1.35;
    private static final int RECHECK_INTERVAL = 20;
    private static final int PAUSE_TICKS_MIN = 20;
    private static final int PAUSE_TICKS_MAX = 40;
    /** Radius within which other Scavs look toward a Scav taking an item. */
    private static final double RUMMAGE_ALERT_RADIUS = 8.0;
    /** Ticks between repaths toward the crate, even while the path is still running. */
    private static final int REPATH_INTERVAL = 40;

    private final ScavEntity scav;
    private AirDropEntity targetCrate;
    private int cooldown;
    private int pauseTicks;
    private int repathTicks;

    public ScavLootAirDropGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean isInterruptable() {
        // Once rummaging starts, higher-priority goals cannot pre-empt this one until the item is
        // taken.
        return pauseTicks == 0;
    }

    @Override
    public boolean canUse() {
        // This is checked before the cooldown, so the cooldown does not count down while alarmed
        // or targeting.
        if (scav.hasCoverAlarm() || scav.getTarget() != null) {
            return false;
        }
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        // After a scan, 20 polls fail here, so the next scan runs on the 21st poll.
        cooldown = RECHECK_INTERVAL;
        targetCrate = findNearestLootableCrate();
        return targetCrate != null;
    }

    @Override
    public boolean canContinueToUse() {
        return targetCrate != null
                && targetCrate.isAlive()
                && targetCrate.hasLanded()
                && !scav.hasCoverAlarm()
                && scav.getTarget() == null
                && (scav.distanceToSqr(targetCrate) > LOOT_RADIUS_SQR || hasAnyLoot(targetCrate));
    }

    @Override
    public void start() {
        pauseTicks = 0;
        repathTicks = 0;
        if (targetCrate != null) {
            moveToCrate();
        }
    }

    @Override
    public void stop() {
        if (targetCrate != null) {
            // This releases the slot on every exit path. It is skipped when targetCrate was
            // already nulled.
            targetCrate.releaseSearcher(scav);
        }
        targetCrate = null;
        pauseTicks = 0;
        scav.setShiftKeyDown(false);
    }

    @Override
    public void tick() {
        if (targetCrate == null) {
            return;
        }

        if (pauseTicks > 0) {
            scav.getLookControl().setLookAt(targetCrate.getX(), targetCrate.getY(), targetCrate.getZ());
            // One item is taken per pause. If loot remains, the next tick passes the distance
            // check, re-claims and starts a new pause.
            if (--pauseTicks == 0) {
                boolean tookSomething = tryTakeOneItem(targetCrate);
                // If nothing fit, for example because storage is full, the crate is marked looted
                // so findNearestLootableCrate() skips it from then on.
                if (!tookSomething || !hasAnyLoot(targetCrate)) {
                    scav.markLooted(targetCrate);
                    scav.setShiftKeyDown(false); // done rummaging — stop sneaking
                    targetCrate.releaseSearcher(scav); // attempt over — release the slot for the next Scav
                    targetCrate = null;
                }
            }
            return;
        }

        if (scav.distanceToSqr(targetCrate) <= LOOT_RADIUS_SQR) {
            // Re-check at engagement time, not just canUse() time — another
            // Scav could have claimed this slot while this one was walking.
            if (!targetCrate.isSearchableBy(scav)) {
                // This Scav never claimed the slot, so nothing is released.
                targetCrate = null;
                return;
            }
            targetCrate.claimSearcher(scav);
            scav.getNavigation().stop();
            scav.setShiftKeyDown(true); // rummaging at the crate = sneaking
            // Make sure the crate has its loot for the current raid map.
            targetCrate.ensureLoot(RaidGameplayEvents.raidMapName(scav.level()));
            // The pause is 20..40 ticks inclusive.
            pauseTicks = PAUSE_TICKS_MIN + scav.getRandom().nextInt(PAUSE_TICKS_MAX - PAUSE_TICKS_MIN + 1);
            return;
        }

        if (--repathTicks <= 0 || scav.getNavigation().isDone()) {
            moveToCrate();
        }
    }

    private void moveToCrate() {
        repathTicks = REPATH_INTERVAL;
        scav.getNavigation().moveTo(targetCrate.getX(), targetCrate.getY(), targetCrate.getZ(), MOVE_SPEED);
    }

    /** @return true if an item was actually taken, false if nothing could be taken. */
    private boolean tryTakeOneItem(AirDropEntity crate) {
        if (!(scav.level() instanceof ServerLevel serverLevel)) {
            return false;
        }
        GridInventory inv = crate.getInventory();
        if (inv.getItems().isEmpty()) {
            return false;
        }
        // The loop iterates a snapshot because removeItem changes the live list.
        for (PlacedItem placedItem : List.copyOf(inv.getItems())) {
            if (placedItem.getItem().getStack().isEmpty()) {
                continue;
            }
            // A copy is handed over so the Scav's stack is separate from the crate's.
            ItemStack toTake = placedItem.getItem().getStack().copy();
            // The first item that fits is taken; items that don't fit are skipped, not retried.
            boolean taken = scav.tryStoreOrEquip(toTake);
            if (taken) {
                inv.removeItem(placedItem);
                PositionalAudio.playPositional(serverLevel, scav.position(), SoundEvents.ITEM_PICKUP,
                        SoundSource.NEUTRAL, null, 0.6f, 0.8f + scav.getRandom().nextFloat() * 0.2f, 12.0);
                ScavSoundAlerts.lookOnly(serverLevel, scav.position(), RUMMAGE_ALERT_RADIUS, scav);
                return true;
            }
        }
        return false;
    }

    private static boolean hasAnyLoot(AirDropEntity crate) {
        return !crate.getInventory().getItems().isEmpty();
    }

    private AirDropEntity findNearestLootableCrate() {
        // The box is a cube; the squared-distance filter trims it to a sphere of radius 80.
        AABB box = scav.getBoundingBox().inflate(SEARCH_RADIUS);
        List<AirDropEntity> crates = scav.level().getEntitiesOfClass(AirDropEntity.class, box,
                crate -> crate.isAlive()
                    && crate.hasLanded()
                    && crate.distanceToSqr(scav) <= SEARCH_RADIUS_SQR
                    && crate.isSearchableBy(scav)
                    && !scav.hasLooted(crate));
        return crates.stream()
                .min(Comparator.comparingDouble(scav::distanceToSqr))
                .orElse(null);
    }
}
