package syvilor.items.equipment.rigs.layout;

import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

/**
 * Grid layout: four 1x2 slots in one row.
 */
public class ThunderboltLayout {

    public static final List<RigSlot> LAYOUT = List.of(
        new RigSlot(0, 0, 1, 2),
        new RigSlot(1, 0, 1, 2),
        new RigSlot(2, 0, 1, 2),
        new RigSlot(3, 0, 1, 2)
    );

    private ThunderboltLayout() {}
}
