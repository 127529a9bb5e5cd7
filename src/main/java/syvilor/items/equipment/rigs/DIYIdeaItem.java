/*
 * Binds the four-slot DIYIdea layout to a rig item; RigItem derives a 4x1 grid from it.
 */
package syvilor.items.equipment.rigs;

import syvilor.items.equipment.rigs.layout.DIYIdeaLayout;

import net.minecraft.world.item.Item;

/**
 * Makeshift rig with four small slots.
 */
public class DIYIdeaItem extends RigItem {
    public DIYIdeaItem(Item.Properties properties) {
        super(DIYIdeaLayout.LAYOUT, properties);
    }
}
