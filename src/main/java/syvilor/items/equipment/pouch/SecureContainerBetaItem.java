/*
 * Secure container for the POUCH slot built on SecureContainerBetaLayout. PouchItem derives the
 * grid size from its slots and supplies the check that keeps containers out.
 */
package syvilor.items.equipment.pouch;

import syvilor.items.equipment.pouch.layout.SecureContainerBetaLayout;

import net.minecraft.world.item.Item;

/**
 * Secure container worn in the pouch slot.
 */
public class SecureContainerBetaItem extends PouchItem {
    public SecureContainerBetaItem(Item.Properties properties) {
        super(SecureContainerBetaLayout.LAYOUT, properties);
    }
}
