package syvilor.items.equipment.rigs.layout;

import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

/**
 * Grid layout: two 1x1 slots beside one 1x2 slot.
 */
public class SecurityVestLayout {

    public static final List<RigSlot> LAYOUT = List.of(
        new RigSlot(0, 0, 1, 1),
        new RigSlot(1, 0, 1, 1),
        new RigSlot(2, 0, 1, 2)
    );

    private SecurityVestLayout() {}
}
