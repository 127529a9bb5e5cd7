/*
 * Defines a pouch grid made of one 2x2 slot at the origin, kept in an immutable list.
 */
package syvilor.items.equipment.pouch.layout;

import syvilor.items.equipment.pouch.PouchSlot;

import java.util.List;

/**
 * Grid layout: one 2x2 slot.
 */
public class SecureContainerAlphaLayout {

    public static final List<PouchSlot> LAYOUT = List.of(
        new PouchSlot(0, 0, 2, 2)
    );

    private SecureContainerAlphaLayout() {}
}
