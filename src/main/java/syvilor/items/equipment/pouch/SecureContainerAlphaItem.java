/*
 * Secure container for the POUCH slot whose grid comes from SecureContainerAlphaLayout. PouchItem
 * sizes the grid and supplies the check that keeps containers out.
 */
package syvilor.items.equipment.pouch;

import syvilor.items.equipment.pouch.layout.SecureContainerAlphaLayout;

import net.minecraft.world.item.Item;

/**
 * Secure container worn in the pouch slot.
 */
public class SecureContainerAlphaItem extends PouchItem {
    public SecureContainerAlphaItem(Item.Properties properties) {
        super(SecureContainerAlphaLayout.LAYOUT, properties);
    }
}
