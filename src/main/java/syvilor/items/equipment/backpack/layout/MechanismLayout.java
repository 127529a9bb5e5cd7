/*
 * Holds the Mechanism backpack's slot layout as one immutable list of five slots: one slot built
 * from 0, 0, 4, 4 and four slots whose last two values are 2, 2.
 */
package syvilor.items.equipment.backpack.layout;

import syvilor.items.equipment.backpack.BackpackSlot;

import java.util.List;

public class MechanismLayout {
    private MechanismLayout() {
    }

    public static final List<BackpackSlot> LAYOUT = List.of(
            new BackpackSlot(0, 0, 4, 4),
            new BackpackSlot(0, 4, 2, 2),
            new BackpackSlot(2, 4, 2, 2),
            new BackpackSlot(0, 6, 2, 2),
            new BackpackSlot(2, 6, 2, 2)
    );
}
