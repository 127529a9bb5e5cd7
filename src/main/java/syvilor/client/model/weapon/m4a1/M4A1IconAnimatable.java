/*
 * Subclass of AK74IconAnimatable that only forwards its item properties to the parent constructor.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.weapon.ak74.AK74IconAnimatable;

import net.minecraft.world.item.Item;

public class M4A1IconAnimatable extends AK74IconAnimatable {
    public M4A1IconAnimatable(Item.Properties properties) {
        super(properties);
    }
}
