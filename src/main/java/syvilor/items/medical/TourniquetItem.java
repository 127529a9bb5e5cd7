package syvilor.items.medical;

import net.minecraft.world.item.Item;

/**
 * Tourniquet for a heavy bleed on a limb, used up in one go.
 */
public class TourniquetItem extends Item {

    public TourniquetItem(Properties properties) {
        super(properties);
    }
}
