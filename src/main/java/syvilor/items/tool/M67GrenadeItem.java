/*
 * Defines a grenade item that extends F1GrenadeItem and overrides its client renderer and tuning
 * values with a 5-second fuse, a blast radius range of 4 to 8, a concussion radius of 11 and 75
 * named fragments.
 */
package syvilor.items.tool;

import syvilor.client.renderer.tool.M67GrenadeRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class M67GrenadeItem extends F1GrenadeItem {
    public M67GrenadeItem(Item.Properties properties) { super(properties); }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Each call registers a new extension; its renderer is created on the first
        // getCustomRenderer request and reused by that extension afterwards.
        consumer.accept(new IClientItemExtensions() {
            private M67GrenadeRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new M67GrenadeRenderer();
                return renderer;
            }
        });
    }

    @Override public float getFuseSeconds() { return 5.0F; }
    @Override public float getMinBlastRadius() { return 4.0F; }
    @Override public float getMaxBlastRadius() { return 8.0F; }
    @Override public double getConcussionRadius() { return 11.0D; }
    @Override public int getFragmentCount() { return 75; }
    @Override public String getFragmentName() { return "M67 Shrapnel"; }
}
