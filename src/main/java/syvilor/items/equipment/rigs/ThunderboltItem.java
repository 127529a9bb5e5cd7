/*
 * Binds the four-slot Thunderbolt layout to a rig item; RigItem derives a 4x2 grid from it.
 */
package syvilor.items.equipment.rigs;

import syvilor.items.equipment.rigs.layout.ThunderboltLayout;

import net.minecraft.world.item.Item;

/**
 * Belt rig with four slots.
 */
public class ThunderboltItem extends RigItem {
    public ThunderboltItem(Item.Properties properties) {
        super(ThunderboltLayout.LAYOUT, properties);
    }
}
