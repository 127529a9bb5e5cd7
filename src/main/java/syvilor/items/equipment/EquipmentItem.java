package syvilor.items.equipment;

import syvilor.inventory.equipment.EquipmentSlotType;

import java.util.Set;

import net.minecraft.world.item.ItemStack;

/**
 * Interface for items that can be equipped/placed into a worn-equipment slot.
 *
 * Every equipment item reports the <i>default</i> slot type it belongs to via {@link #getSlotType()}.
 *
 * Equipment that can also fit other compatible slots overrides {@link #getValidSlots()}
 * to advertise the full set of compatible slot types.
 *
 * All methods past {@link #getSlotType()} have default implementations.
 */
public interface EquipmentItem {

    /**
     * Returns the default slot this item belongs to (the dedicated physical slot for this item).
     */
    EquipmentSlotType getSlotType();

    /**
     * Returns the full set of slot types this item is compatible with.
     * Default is just the single default slot. Override to accept additional compatible slots.
     */
    default Set<EquipmentSlotType> getValidSlots() {
        // Set.of gives an immutable set and throws on a null element, so getSlotType() must not
        // return null.
        return Set.of(getSlotType());
    }

    /**
     * Convenience helper: whether this item is allowed to be placed into the given target slot.
     */
    default boolean isValidForSlot(EquipmentSlotType slot) {
        // Placement depends only on getValidSlots(). Overriding that method also changes what this
        // check accepts.
        return getValidSlots().contains(slot);
    }

    /**
     * Returns the set of slot types this item blocks elsewhere on the equipment UI.
     * Default is empty (blocks nothing).
     */
    default Set<EquipmentSlotType> getBlockedSlots() {
        // Immutable empty set. Callers cannot add to it.
        return Set.of();
    }

    /**
     * Stack-aware variant of {@link #getBlockedSlots()}, so the stack's state can decide
     * which slots are blocked. Delegates to {@link #getBlockedSlots()} by default.
     */
    default Set<EquipmentSlotType> getBlockedSlots(ItemStack stack) {
        // Implementations whose blocking depends on stack state override this overload. Callers
        // holding a stack should use it, or the stack-based result is missed.
        return getBlockedSlots();
    }
}
