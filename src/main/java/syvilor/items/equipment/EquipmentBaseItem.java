package syvilor.items.equipment;

import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotType;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Base of every wearable item. It fixes the default slot and gives the stat defaults that
 * subclasses override: no durability, no armor class, no ricochet and no penalties. Penalties are
 * zero or negative percentages.
 */
public class EquipmentBaseItem extends Item implements EquipmentItem {

    private final EquipmentSlotType slotType;
    private final Set<EquipmentSlotType> validSlots;

    public EquipmentBaseItem(EquipmentSlotType slotType, Item.Properties properties) {
        this(properties, slotType);
    }

    /** An item that also fits the secondary slots, e.g. a long gun on the sling or the back. */
    public EquipmentBaseItem(Item.Properties properties, EquipmentSlotType primary, EquipmentSlotType... secondary) {
        super(properties);
        this.slotType = primary;
        this.validSlots = Set.copyOf(EnumSet.of(primary, secondary));
    }

    @Override
    public EquipmentSlotType getSlotType() {
        return slotType;
    }

    @Override
    public Set<EquipmentSlotType> getValidSlots() {
        return validSlots;
    }

    /** 0 means the item has no durability at all. */
    public int getMaxDurability() {
        return 0;
    }

    /** 0 means the item gives no protection. */
    public int getArmorClass() {
        return 0;
    }

    public ArmorMaterial getArmorMaterial() {
        return ArmorMaterial.ARAMID;
    }

    /** Chance from 0 to 1 that a hit glances off. */
    public float getRicochetChance() {
        return 0f;
    }

    public float getMovementSpeedPenalty() {
        return 0f;
    }

    public float getTurnSpeedPenalty() {
        return 0f;
    }

    public float getErgonomicsPenalty() {
        return 0f;
    }

    /** Names of the areas the armor covers, for display. */
    public List<String> getArmorAreas() {
        return List.of();
    }

    /** A stack that was never worn down reads as full. */
    public int getCurrentDurability(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.EQUIPMENT_DURABILITY.get(), getMaxDurability());
    }

    /** Stores the value clamped to 0..max. */
    public void setCurrentDurability(ItemStack stack, int durability) {
        stack.set(ModDataComponents.EQUIPMENT_DURABILITY.get(), Math.max(0, Math.min(getMaxDurability(), durability)));
    }
}
