package syvilor.items.equipment.backpack.layout;

import syvilor.items.equipment.backpack.BackpackSlot;

import java.util.List;

/**
 * Grid layout: one 6x5 slot above two 3x2 slots.
 */
public class SixSh118Layout {

    public static final List<BackpackSlot> LAYOUT = List.of(
        new BackpackSlot(0, 0, 6, 5),
        new BackpackSlot(0, 5, 3, 2),
        new BackpackSlot(3, 5, 3, 2)
    );

    private SixSh118Layout() {}
}
