/*
 * Defines the rear sight mod for the M4A1, filling the "sight" slot. The superclass constructor
 * receives its display name, slot, a 0.15F figure, its ergonomics and the single compatible host
 * id, while this class adds only a sighting-range line after the base tooltip and a lazily created
 * renderer.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.ColtA2RearSightRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class ColtA2RearSightItem extends WeaponModItem {
    public static final String SLOT = "sight";
    /**
     * Used here only in the tooltip, where it is shown as a whole number of metres.
     */
    public static final int SIGHTING_RANGE = 600;
    public static final float ERGONOMICS = -0.5F;

    public ColtA2RearSightItem(Properties properties) {
        super(properties, "AR-15 Colt A2 rear sight", SLOT, 0.15F, ERGONOMICS, "syvilor:m4a1");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Sighting range: " + SIGHTING_RANGE + " m"));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ColtA2RearSightRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and reused after that, so it is never
                // created unless the client asks for it.
                if (renderer == null) {
                    renderer = new ColtA2RearSightRenderer();
                }
                return renderer;
            }
        });
    }
}
