package syvilor.items.equipment.rigs.layout;

import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

/**
 * Grid layout for the M43A tactical rig: 8 slots in two rows of four.
 *
 * Pure geometry; the item itself is {@link syvilor.items.equipment.rigs.M43AItem}.
 */
public class M43ALayout {

    /** Full grid: 8 slots. */
    public static final List<RigSlot> LAYOUT = List.of(
        // Upper row
        new RigSlot(0, 0, 1, 2),
        new RigSlot(1, 0, 1, 2),
        new RigSlot(2, 0, 1, 2),
        new RigSlot(3, 0, 1, 2),
        // Lower row
        new RigSlot(0, 2, 1, 2),
        new RigSlot(1, 2, 1, 2),
        new RigSlot(2, 2, 1, 2),
        new RigSlot(3, 2, 1, 2)
    );

    /**
     * Private constructor: this class only holds the static LAYOUT list and is never instantiated.
     */
    private M43ALayout() {}
}
