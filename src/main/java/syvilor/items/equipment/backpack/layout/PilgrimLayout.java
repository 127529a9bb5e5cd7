package syvilor.items.equipment.backpack.layout;

import syvilor.items.equipment.backpack.BackpackSlot;

import java.util.List;

/**
 * Grid layout: one 5x5 slot above one 5x2 slot.
 */
public class PilgrimLayout {

    public static final List<BackpackSlot> LAYOUT = List.of(
        new BackpackSlot(0, 0, 5, 5),
        new BackpackSlot(0, 5, 5, 2)
    );

    private PilgrimLayout() {}
}
