/*
 * Binds the eight-slot Commando layout to a rig item; RigItem derives a 4x3 grid from it.
 */
package syvilor.items.equipment.rigs;

import syvilor.items.equipment.rigs.layout.CommandoLayout;

import net.minecraft.world.item.Item;

/**
 * Chest rig with eight slots.
 */
public class CommandoItem extends RigItem {
    public CommandoItem(Item.Properties properties) {
        super(CommandoLayout.LAYOUT, properties);
    }
}
