/*
 * Slot layout used by MbssUcpItem.
 */
package syvilor.items.equipment.backpack.layout;

import syvilor.items.equipment.backpack.BackpackSlot;

import java.util.List;

/**
 * Grid layout: one 3x4 slot.
 */
public class MbssUcpLayout {

    /**
     * One slot at the origin covers the whole 3-wide, 4-high grid that BackpackItem derives from
     * it.
     */
    public static final List<BackpackSlot> LAYOUT = List.of(
        new BackpackSlot(0, 0, 3, 4)
    );

    private MbssUcpLayout() {}
}
