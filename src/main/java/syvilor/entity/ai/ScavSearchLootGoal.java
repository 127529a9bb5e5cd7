/*
 * Supplies the corpse-specific parts of the rummage loop: the nearest-corpse query, the
 * search-claim calls, and takeOneItem, which the base loop calls once per pause. takeOneItem walks
 * equipment slots in EquipmentSlotType order, then pocket entries by index, and stops at the first
 * item the scav accepts. Each call therefore removes at most one item from the corpse snapshot.
 */
package syvilor.entity.ai;

import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * While idle, a scav walks to a body nearby and strips it one item at a time: worn gear first,
 * then the pockets. It holds the body's search claim while it works.
 */
public class ScavSearchLootGoal extends ScavRummageGoal<CorpseEntity> {

    public ScavSearchLootGoal(ScavEntity scav) {
        super(scav);
    }

    @Override
    protected boolean takeOneItem(ServerLevel level) {
        CharacterData body = loot.getSnapshot();
        // A slot whose item does not fit is skipped rather than ending the search, so later slots
        // and the pockets still get a try.
        for (EquipmentSlotType type : EquipmentSlotType.values()) {
            EquipmentSlotData slot = body.getSlot(type);
            if (slot == null || slot.isEmpty()) continue;
            if (take(level, slot.getItem())) {
                // The slot is cleared only after the copy was accepted, so a refused item stays on
                // the body.
                slot.clear();
                return true;
            }
        }
        PocketInventory pockets = body.getPocketInventory();
        for (int i = 0; i < pockets.size(); i++) {
            PlacedItem placed = pockets.getItem(i);
            if (placed != null && take(level, placed)) {
                // Returning right after the removal keeps the index loop from running over the
                // changed pocket list.
                pockets.removeItem(i);
                return true;
            }
        }
        // Nothing fit, so the base goal marks the corpse looted and releases its claim.
        return false;
    }

    private boolean take(ServerLevel level, PlacedItem placed) {
        ItemStack stack = placed.getItem().getStack();
        // Empty stacks count as not taken, so empty gear never triggers the pickup sound.
        if (stack.isEmpty() || !scav.tryStoreOrEquip(stack.copy())) return false;
        rummaged(level);
        return true;
    }

    @Override
    protected CorpseEntity findNearest() {
        // isSearchableBy is checked again on arrival, since another searcher may claim the body
        // meanwhile.
        List<CorpseEntity> bodies = scav.level().getEntitiesOfClass(CorpseEntity.class,
                scav.getBoundingBox().inflate(SEARCH_RADIUS),
                body -> body.isAlive() && !scav.hasLooted(body) && body.isSearchableBy(scav));
        return bodies.stream().min(Comparator.comparingDouble(scav::distanceToSqr)).orElse(null);
    }

    @Override
    protected boolean isSearchableBy(CorpseEntity body) {
        return body.isSearchableBy(scav);
    }

    @Override
    protected void claimSearcher(CorpseEntity body) {
        body.claimSearcher(scav);
    }

    @Override
    protected void releaseSearcher(CorpseEntity body) {
        body.releaseSearcher(scav);
    }
}
