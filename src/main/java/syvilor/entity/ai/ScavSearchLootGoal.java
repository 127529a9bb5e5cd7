package syvilor.entity.ai;

import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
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
 * While idle, a scav walks to a body nearby and strips it one item at a time: worn gear first,
 * then the pockets. It holds the body's search claim while it works.
 */
public class ScavSearchLootGoal extends Goal {

    private static final double SEARCH_RADIUS = 24.0;
    private static final double LOOT_DIST_SQR = 4.0;
    private static final double MOVE_SPEED = 1.0;
    private static final int RECHECK_INTERVAL = 20;
    private static final int PAUSE_TICKS_MIN = 20;
    private static final int PAUSE_TICKS_MAX = 40;
    private static final double RUMMAGE_ALERT_RADIUS = 8.0;

    private final ScavEntity scav;
    private CorpseEntity corpse;
    private int cooldown;
    private int pauseTicks;

    public ScavSearchLootGoal(ScavEntity scav) {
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
        corpse = findNearest();
        return corpse != null;
    }

    @Override
    public boolean canContinueToUse() {
        return corpse != null && corpse.isAlive() && isIdle();
    }

    @Override
    public void start() {
        pauseTicks = 0;
        scav.getNavigation().moveTo(corpse, MOVE_SPEED);
    }

    @Override
    public void stop() {
        if (corpse != null) corpse.releaseSearcher(scav);
        corpse = null;
        pauseTicks = 0;
        scav.setShiftKeyDown(false);
        scav.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (corpse == null) return;
        if (pauseTicks > 0) {
            scav.getLookControl().setLookAt(corpse.getX(), corpse.getY(), corpse.getZ());
            if (--pauseTicks == 0 && !takeOneItem()) {
                scav.markLooted(corpse);
                corpse.releaseSearcher(scav);
                scav.setShiftKeyDown(false);
                corpse = null;
            }
            return;
        }
        if (scav.distanceToSqr(corpse) > LOOT_DIST_SQR) {
            if (scav.getNavigation().isDone()) scav.getNavigation().moveTo(corpse, MOVE_SPEED);
            return;
        }
        if (!corpse.isSearchableBy(scav)) {
            corpse = null;
            return;
        }
        corpse.claimSearcher(scav);
        scav.getNavigation().stop();
        scav.setShiftKeyDown(true);
        pauseTicks = PAUSE_TICKS_MIN + scav.getRandom().nextInt(PAUSE_TICKS_MAX - PAUSE_TICKS_MIN + 1);
    }

    /** Moves the first item that fits from the body to the scav; false when nothing moved. */
    private boolean takeOneItem() {
        if (!(scav.level() instanceof ServerLevel serverLevel)) return false;
        CharacterData body = corpse.getSnapshot();
        for (EquipmentSlotType type : EquipmentSlotType.values()) {
            EquipmentSlotData slot = body.getSlot(type);
            if (slot == null || slot.isEmpty()) continue;
            if (take(serverLevel, slot.getItem())) {
                slot.clear();
                return true;
            }
        }
        PocketInventory pockets = body.getPocketInventory();
        for (int i = 0; i < pockets.size(); i++) {
            PlacedItem placed = pockets.getItem(i);
            if (placed != null && take(serverLevel, placed)) {
                pockets.removeItem(i);
                return true;
            }
        }
        return false;
    }

    private boolean take(ServerLevel level, PlacedItem placed) {
        ItemStack stack = placed.getItem().getStack();
        if (stack.isEmpty() || !scav.tryStoreOrEquip(stack.copy())) return false;
        PositionalAudio.playPositional(level, scav.position(), SoundEvents.ITEM_PICKUP,
                SoundSource.NEUTRAL, null, 0.6f, 0.8f + scav.getRandom().nextFloat() * 0.2f, 12.0);
        ScavSoundAlerts.lookOnly(level, scav.position(), RUMMAGE_ALERT_RADIUS, scav);
        return true;
    }

    private CorpseEntity findNearest() {
        List<CorpseEntity> bodies = scav.level().getEntitiesOfClass(CorpseEntity.class,
                scav.getBoundingBox().inflate(SEARCH_RADIUS),
                body -> body.isAlive() && !scav.hasLooted(body) && body.isSearchableBy(scav));
        return bodies.stream().min(Comparator.comparingDouble(scav::distanceToSqr)).orElse(null);
    }
}
