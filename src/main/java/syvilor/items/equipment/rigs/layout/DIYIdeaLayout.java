package syvilor.items.equipment.rigs.layout;

import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

/**
 * Grid layout: four 1x1 slots in one row.
 */
public class DIYIdeaLayout {

    public static final List<RigSlot> LAYOUT = List.of(
        new RigSlot(0, 0, 1, 1),
        new RigSlot(1, 0, 1, 1),
        new RigSlot(2, 0, 1, 1),
        new RigSlot(3, 0, 1, 1)
    );

    private DIYIdeaLayout() {}
}
