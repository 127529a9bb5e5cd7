package syvilor.entity.ai;

import syvilor.entity.GroundLootEntity;
import syvilor.entity.ScavEntity;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.sounds.PositionalAudio;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;

/**
 * While idle, a scav walks to a container item lying on the ground (a bag, a rig) and takes the
 * items inside one at a time, crouching as it rummages. It holds the container's search claim
 * while it works, so no player searches it at the same time.
 */
public class ScavLootGroundContainerGoal extends Goal {

    private static final double SEARCH_RADIUS = 24.0;
    private static final double LOOT_DIST_SQR = 4.0;
    private static final double MOVE_SPEED = 1.0;
    private static final int RECHECK_INTERVAL = 20;
    private static final int PAUSE_TICKS_MIN = 20;
    private static final int PAUSE_TICKS_MAX = 40;
    private static final double RUMMAGE_ALERT_RADIUS = 8.0;

    private final ScavEntity scav;
    private GroundLootEntity targetLoot;
    private int cooldown;
    private int pauseTicks;

    public ScavLootGroundContainerGoal(ScavEntity scav) {
        this.scav = scav;
        setFlags(EnumSet.of(Flag.MOVE));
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
        targetLoot = findNearest();
        return targetLoot != null;
    }

    @Override
    public boolean canContinueToUse() {
        return targetLoot != null && targetLoot.isAlive() && isIdle();
    }

    @Override
    public void start() {
        pauseTicks = 0;
        scav.getNavigation().moveTo(targetLoot, MOVE_SPEED);
    }

    @Override
    public void stop() {
        if (targetLoot != null) targetLoot.releaseSearcher(scav);
        targetLoot = null;
        pauseTicks = 0;
        scav.setShiftKeyDown(false);
        scav.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (targetLoot == null) return;
        if (pauseTicks > 0) {
            scav.getLookControl().setLookAt(targetLoot.getX(), targetLoot.getY(), targetLoot.getZ());
            if (--pauseTicks == 0 && !takeOneItem()) {
                scav.markLooted(targetLoot);
                targetLoot.releaseSearcher(scav);
                scav.setShiftKeyDown(false);
                targetLoot = null;
            }
            return;
        }
        if (scav.distanceToSqr(targetLoot) > LOOT_DIST_SQR) {
            if (scav.getNavigation().isDone()) scav.getNavigation().moveTo(targetLoot, MOVE_SPEED);
            return;
        }
        if (!targetLoot.isSearchableBy(scav)) {
            targetLoot = null;
            return;
        }
        targetLoot.claimSearcher(scav);
        scav.getNavigation().stop();
        scav.setShiftKeyDown(true);
        pauseTicks = PAUSE_TICKS_MIN + scav.getRandom().nextInt(PAUSE_TICKS_MAX - PAUSE_TICKS_MIN + 1);
    }

    /** Moves the first item that fits from the container to the scav; false when nothing moved. */
    private boolean takeOneItem() {
        if (!(scav.level() instanceof ServerLevel serverLevel)) return false;
        ItemStack containerStack = targetLoot.getItem();
        GridInventory inv = GroundContainerUtil.getInventory(containerStack, scav.registryAccess());
        if (inv == null) return false;
        for (PlacedItem placed : List.copyOf(inv.getItems())) {
            ItemStack stack = placed.getItem().getStack();
            if (stack.isEmpty() || !scav.tryStoreOrEquip(stack.copy())) continue;
            inv.removeItem(placed);
            GroundContainerUtil.saveInventory(containerStack, inv, scav.registryAccess());
            targetLoot.setItem(containerStack);
            PositionalAudio.playPositional(serverLevel, scav.position(), SoundEvents.ITEM_PICKUP,
                    SoundSource.NEUTRAL, null, 0.6f, 0.8f + scav.getRandom().nextFloat() * 0.2f, 12.0);
            ScavSoundAlerts.lookOnly(serverLevel, scav.position(), RUMMAGE_ALERT_RADIUS, scav);
            return true;
        }
        return false;
    }

    private GroundLootEntity findNearest() {
        List<GroundLootEntity> found = scav.level().getEntitiesOfClass(GroundLootEntity.class,
                scav.getBoundingBox().inflate(SEARCH_RADIUS),
                loot -> loot.isAlive()
                        && !scav.hasLooted(loot)
                        && loot.isSearchableBy(scav)
                        && GroundContainerUtil.isContainer(loot.getItem())
                        && GroundContainerUtil.hasContents(loot.getItem(), scav.registryAccess()));
        return found.stream().min(Comparator.comparingDouble(scav::distanceToSqr)).orElse(null);
    }
}
