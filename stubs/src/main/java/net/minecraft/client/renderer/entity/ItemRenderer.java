// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Draws items: an item with a custom renderer (its client extensions, which Item.initializeClient
 * gives, as NeoForge collects them) is handed to that renderer; the stand-in host draws the others
 * as nothing.
 */
public class ItemRenderer {
	private final Map<Item, IClientItemExtensions> extensions = new HashMap<>();

	public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight, int combinedOverlay,
			PoseStack poseStack, MultiBufferSource bufferSource, Level level, int seed) {
		if (stack.isEmpty()) return;
		IClientItemExtensions client = extensions.computeIfAbsent(stack.getItem(), item -> {
			IClientItemExtensions[] given = {new IClientItemExtensions() { }};
			item.initializeClient(extension -> given[0] = extension);
			return given[0];
		});
		BlockEntityWithoutLevelRenderer renderer = client.getCustomRenderer();
		if (renderer != null) renderer.renderByItem(stack, displayContext, poseStack, bufferSource, combinedLight, combinedOverlay);
	}
}
