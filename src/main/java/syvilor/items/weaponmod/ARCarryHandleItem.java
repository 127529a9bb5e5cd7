/*
 * Defines an M4A1 sight-slot part that weighs 0.15 and has -1 ergonomics. Its tooltip lists a
 * fixed 600 m sighting range, and it gives the client a renderer that is built on first request.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.ARCarryHandleRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class ARCarryHandleItem extends WeaponModItem {
    public static final int SIGHTING_RANGE = 600;

    public ARCarryHandleItem(Properties properties) {
        super(properties, "AR-15 rear sight carry handle", "sight", 0.15F, -1.0F,
                "syvilor:m4a1");
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // The range is a constant added after the base tooltip lines, so every stack of this item
        // shows the same value.
        tooltip.add(Component.literal("Sighting range: " + SIGHTING_RANGE + " m"));
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ARCarryHandleRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first render request and then reused by this
                // extension instance for later calls.
                if (renderer == null) {
                    renderer = new ARCarryHandleRenderer();
                }
                return renderer;
            }
        });
    }
}
