/*
 * An AKS-74U subclass of AK74IconAnimatable that passes its item properties straight to the
 * parent.
 */
package syvilor.client.model.weapon.ak74;

import net.minecraft.world.item.Item;

public class AKS74UIconAnimatable extends AK74IconAnimatable {
    public AKS74UIconAnimatable(Item.Properties properties) {
        super(properties);
    }
}
