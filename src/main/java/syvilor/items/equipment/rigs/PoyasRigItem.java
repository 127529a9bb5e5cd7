/*
 * Binds the four-slot Poyas layout to a rig item; RigItem derives a 4x2 grid from it.
 */
package syvilor.items.equipment.rigs;

import syvilor.items.equipment.rigs.layout.PoyasRigLayout;

import net.minecraft.world.item.Item;

/**
 * Belt rig with four slots.
 */
public class PoyasRigItem extends RigItem {
    public PoyasRigItem(Item.Properties properties) {
        super(PoyasRigLayout.LAYOUT, properties);
    }
}
