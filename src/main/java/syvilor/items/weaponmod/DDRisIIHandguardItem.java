/*
 * Defines a colour-variant handguard mod for the M4A1 that adjusts heat and cooling and offers
 * five child slots for further mods. Each instance carries its colour only in the display name,
 * and its texture string is returned by getTexture. The heat and cooling constants back both the
 * overridden modifier getters and the signed tooltip lines, so changing a constant changes both
 * together.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.DDRisIIHandguardRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class DDRisIIHandguardItem extends WeaponModItem {
    public static final float ERGONOMICS = 7.5F;
    /**
     * These are percent values, where a negative number means a reduction; the same constant backs
     * both the getter and the tooltip.
     */
    private static final float HEAT_PERCENT = -1.3F;
    private static final float COOLING_PERCENT = 2.1F;

    private final String texture;
    /**
     * This is spelled the same as the "front_sight" entry in getModSlots, and changing one without
     * the other would make them name different slots.
     */
    public static final String FRONT_SIGHT_SLOT = "front_sight";

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    @Override
    public float getCoolingModifier() {
        return COOLING_PERCENT;
    }

    public DDRisIIHandguardItem(Properties properties, String colour, String texture) {
        super(properties, "AR-15 Daniel Defense RIS II 9.5 handguard (" + colour + ")", "handguard", 0.279F, ERGONOMICS, "syvilor:m4a1");
        this.texture = texture;
    }

    /** The texture of this colour variant. */
    public String getTexture() {
        return texture;
    }

    /**
     * The slots this handguard offers to further mods.
     */
    @Override
    public List<String> getModSlots() {
        // List.of yields an unmodifiable list, so callers cannot add slots to it, and the slots
        // keep the order given here.
        return List.of(
                "foregrip",
                "front_sight",
                "tactical",
                "tactical_2",
                "tactical_3");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent", WeaponModItem.signed(HEAT_PERCENT)));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent", WeaponModItem.signed(COOLING_PERCENT)));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private DDRisIIHandguardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new DDRisIIHandguardRenderer();
                }
                return renderer;
            }
        });
    }
}
