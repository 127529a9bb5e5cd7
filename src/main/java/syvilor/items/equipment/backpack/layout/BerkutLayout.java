package syvilor.items.equipment.backpack.layout;

import syvilor.items.equipment.backpack.BackpackSlot;

import java.util.List;

/**
 * Grid layout: one 4x4 slot above two 2x2 slots.
 */
public class BerkutLayout {

    public static final List<BackpackSlot> LAYOUT = List.of(
        new BackpackSlot(0, 0, 4, 4),
        new BackpackSlot(0, 4, 2, 2),
        new BackpackSlot(2, 4, 2, 2)
    );

    private BerkutLayout() {}
}
