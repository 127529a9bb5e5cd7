package syvilor.items.medical;

import net.minecraft.world.item.Item;

/**
 * Hemostat for a heavy bleed, used up in one go.
 */
public class HemostatItem extends Item {

    public HemostatItem(Properties properties) {
        super(properties);
    }
}
