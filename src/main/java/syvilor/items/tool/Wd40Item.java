/*
 * Caps the given properties at a stack size of one before passing them to Item.
 */
package syvilor.items.tool;

import net.minecraft.world.item.Item;

public class Wd40Item extends Item {
    public Wd40Item(Properties properties) {
        super(properties.stacksTo(1));
    }
}
