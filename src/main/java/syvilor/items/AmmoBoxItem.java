/*
 * Makes the ammo box block usable as an item that GeckoLib renders on the client. initializeClient
 * gives NeoForge an extension whose getCustomRenderer builds an AmmoBoxItemRenderer on its first
 * call and returns that same instance afterward. No animation controllers are registered, and
 * getTick returns 0 for every stack.
 */
package syvilor.items;

import syvilor.client.renderer.AmmoBoxItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block item for the ammo box, drawn by a lazily created {@link AmmoBoxItemRenderer}.
 */
public class AmmoBoxItem extends BlockItem implements GeoItem {
	/**
	 * Created once per item instance and handed back unchanged by getAnimatableInstanceCache.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public AmmoBoxItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(new IClientItemExtensions() {
			private AmmoBoxItemRenderer renderer;

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				// The field is null only before the first call, so every later call skips
				// construction.
				if (this.renderer == null)
					this.renderer = new AmmoBoxItemRenderer();
				return this.renderer;
			}
		});
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	@Override
	public double getTick(Object itemStack) {
		return 0;
	}
}
