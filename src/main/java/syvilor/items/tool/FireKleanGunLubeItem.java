/*
 * Plain item whose constructor caps its stack size at one.
 */
package syvilor.items.tool;

import net.minecraft.world.item.Item;

public class FireKleanGunLubeItem extends Item {
    public FireKleanGunLubeItem(Properties properties) {
        super(properties.stacksTo(1));
    }
}
