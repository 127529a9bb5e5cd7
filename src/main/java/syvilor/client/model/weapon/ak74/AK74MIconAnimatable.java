/*
 * An AK-74M subclass of AK74IconAnimatable that passes its item properties straight to the parent.
 */
package syvilor.client.model.weapon.ak74;

import net.minecraft.world.item.Item;

public class AK74MIconAnimatable extends AK74IconAnimatable {
    public AK74MIconAnimatable(Item.Properties properties) {
        super(properties);
    }
}
