package syvilor.items.equipment.headwear;

import net.minecraft.world.item.Item;

/**
 * Black-cover variant of the Zsh-1-2M helmet. Stats are inherited unchanged; only the model
 * differs.
 */
public class Zsh1_2mHelmetBlackCoverItem extends Zsh1_2mHelmetOliveDrabItem {

    public Zsh1_2mHelmetBlackCoverItem(Item.Properties properties) {
        super(properties);
    }
}
