package syvilor.items.medical;

import net.minecraft.world.item.Item;

/**
 * Bandage used up on the first light bleed it stops.
 */
public class AsepticBandageItem extends Item {

    public AsepticBandageItem(Properties properties) {
        super(properties);
    }
}
