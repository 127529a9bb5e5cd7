/*
 * Item whose stacks are capped at one; all other behavior is inherited from Item.
 */
package syvilor.items.tool;

import net.minecraft.world.item.Item;

public class TP200TntBrickItem extends Item {
    public TP200TntBrickItem(Properties properties) {
        super(properties.stacksTo(1));
    }
}
