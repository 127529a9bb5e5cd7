package syvilor.inventory.equipment;

import syvilor.inventory.grid.PlacedItem;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * One equipment slot of a character: its type and the item in it, or null when empty.
 */
public class EquipmentSlotData {

    private final EquipmentSlotType type;
    private PlacedItem item;

    public EquipmentSlotData(EquipmentSlotType type) {
        this.type = type;
    }

    public PlacedItem getItem() {
        return item;
    }

    /** Null empties the slot. */
    public void setItem(PlacedItem item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item == null;
    }

    public void clear() {
        item = null;
    }

    /** An empty slot writes nothing, so the tag stays empty. */
    public void save(CompoundTag tag, HolderLookup.Provider provider) {
        if (item != null) tag.put("Item", item.save(provider));
    }

    /** A tag without an item empties the slot. */
    public void load(CompoundTag tag, HolderLookup.Provider provider) {
        item = tag.contains("Item") ? PlacedItem.load(tag.getCompound("Item"), provider) : null;
    }
}
