package syvilor.client.model.weapon.ak74;

import net.minecraft.world.item.Item;

/**
 * Icon animatable for the AK-102. Behaves exactly like {@link AK74IconAnimatable}.
 */
public class AK102IconAnimatable extends AK74IconAnimatable {
    /**
     * Only passes the properties on; the class adds no behaviour of its own.
     */
    public AK102IconAnimatable(Item.Properties properties) {
        super(properties);
    }
}
