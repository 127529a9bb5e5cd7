package syvilor.items.medical;

import net.minecraft.world.item.Item;

/**
 * Immobilizing splint, used up on the first fracture it sets.
 */
public class SplintItem extends Item {

    public SplintItem(Properties properties) {
        super(properties);
    }
}
