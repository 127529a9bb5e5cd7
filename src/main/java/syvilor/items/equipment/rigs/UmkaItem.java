package syvilor.items.equipment.rigs;

import syvilor.items.equipment.rigs.layout.UmkaLayout;

import net.minecraft.world.item.Item;

/**
 * Chest rig with four slots.
 */
public class UmkaItem extends RigItem {
    /**
     * Binds the Umka layout to a rig item; the 2x2 slot at x 3 widens the derived grid to 5x2.
     */
    public UmkaItem(Item.Properties properties) {
        super(UmkaLayout.LAYOUT, properties);
    }
}
