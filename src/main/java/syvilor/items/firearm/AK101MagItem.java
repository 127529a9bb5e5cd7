/*
 * Makes a 30-round magazine that keeps all of StanagMag30Item's behavior except two things: its
 * feed-failure rating is set to LOW, and it has its own client renderer.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.AK101MagItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * AK-101 30-round 5.56x45 magazine. A {@link StanagMag30Item} with a low
 * feed-failure chance and its own renderer for the AK-101 mag model.
 */
public class AK101MagItem extends StanagMag30Item {

    public AK101MagItem(Properties properties) {
        super(properties);
    }

    @Override
    public M9A3Mag17Item.FeedFailureChance getFeedFailureChance() {
        // The rating type is the enum nested in M9A3Mag17Item, not one declared by this class or
        // its direct parent.
        return M9A3Mag17Item.FeedFailureChance.LOW;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AK101MagItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built lazily on the first request and then reused for every later call on this
                // extension.
                if (renderer == null) renderer = new AK101MagItemRenderer();
                return renderer;
            }
        });
    }
}
