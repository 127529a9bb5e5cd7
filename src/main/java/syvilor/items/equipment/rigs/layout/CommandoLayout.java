/*
 * Lists the Commando rig's eight slot areas: four 1x2 columns over rows 0–1 and four 1x1 cells in
 * row 2. The derived 4x3 grid is fully covered.
 */
package syvilor.items.equipment.rigs.layout;

import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

/**
 * Grid layout: four 1x2 slots above four 1x1 slots.
 */
public class CommandoLayout {

    public static final List<RigSlot> LAYOUT = List.of(
        new RigSlot(0, 0, 1, 2),
        new RigSlot(1, 0, 1, 2),
        new RigSlot(2, 0, 1, 2),
        new RigSlot(3, 0, 1, 2),
        new RigSlot(0, 2, 1, 1),
        new RigSlot(1, 2, 1, 1),
        new RigSlot(2, 2, 1, 1),
        new RigSlot(3, 2, 1, 1)
    );

    private CommandoLayout() {}
}
