package syvilor.items.firearm;

import syvilor.client.renderer.weapon.AK103MagItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * AK-103 30-round 7.62x39 magazine. An {@link AKMMagItem} with a very low
 * feed-failure chance and its own renderer for the AK-103 mag model.
 */
public class AK103MagItem extends AKMMagItem {

    public AK103MagItem(Properties properties) {
        super(properties);
    }

    @Override
    public M9A3Mag17Item.FeedFailureChance getFeedFailureChance() {
        // Replaces the feed-failure chance inherited from AKMMagItem.
        return M9A3Mag17Item.FeedFailureChance.VERY_LOW;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is created on first use and reused; it replaces the AKM parent's renderer.
        consumer.accept(new IClientItemExtensions() {
            private AK103MagItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new AK103MagItemRenderer();
                return renderer;
            }
        });
    }
}
