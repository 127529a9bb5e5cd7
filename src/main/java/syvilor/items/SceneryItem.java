package syvilor.items;

import syvilor.blocks.scenery.SceneryBlock;
import syvilor.client.renderer.SceneryItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block item for scenery blocks, drawn by a lazily created {@link SceneryItemRenderer}. Model,
 * texture and visible bone come from the backing {@link SceneryBlock}.
 */
public class SceneryItem extends BlockItem implements GeoItem {
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private final float guiScale;

	public SceneryItem(Block block, Item.Properties properties, float guiScale) {
		super(block, properties);
		// Stored as given, with no range check, so zero or negative values pass straight through.
		this.guiScale = guiScale;
	}

	/** Held-item GUI scale. */
	public float guiScale() {
		return this.guiScale;
	}

	/** The model of the backing {@link SceneryBlock}, or null if the block is not one. */
	public ResourceLocation model() {
		// Null when the backing block is not a SceneryBlock, so callers of these three getters
		// must handle null.
		return this.getBlock() instanceof SceneryBlock p ? p.model() : null;
	}

	/** The texture of the backing {@link SceneryBlock}, or null if the block is not one. */
	public ResourceLocation texture() {
		return this.getBlock() instanceof SceneryBlock p ? p.texture() : null;
	}

	/** The visible bone of the backing {@link SceneryBlock}, or null if the block is not one. */
	public String visibleBone() {
		return this.getBlock() instanceof SceneryBlock p ? p.visibleBone() : null;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(new IClientItemExtensions() {
			private SceneryItemRenderer renderer;

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				// Created on first draw and reused afterwards; each SceneryItem keeps its own
				// renderer instance.
				if (this.renderer == null)
					this.renderer = new SceneryItemRenderer();
				return this.renderer;
			}
		});
	}

	/**
	 * No controllers are registered, so the model never animates.
	 */
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	@Override
	public double getTick(Object itemStack) {
		// Animation time is fixed at 0 for every stack.
		return 0;
	}
}
