/*
 * Slot layout used by PillboxItem.
 */
package syvilor.items.equipment.backpack.layout;

import syvilor.items.equipment.backpack.BackpackSlot;

import java.util.List;

/**
 * Grid layout: one 4x3 slot.
 */
public class PillboxLayout {

    /**
     * One slot at the origin covers the whole 4-wide, 3-high grid that BackpackItem derives from
     * it.
     */
    public static final List<BackpackSlot> LAYOUT = List.of(
        new BackpackSlot(0, 0, 4, 3)
    );

    private PillboxLayout() {}
}
