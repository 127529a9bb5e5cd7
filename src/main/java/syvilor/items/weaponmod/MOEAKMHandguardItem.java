/*
 * Defines the Magpul MOE AKM handguard, one class shared by several colour variants. Each instance
 * is built with a colour that goes into its display name and a texture name it keeps for
 * getTexture. All variants fit the handguard slot of the same AK-family and related ids listed in
 * COMPATIBLE, with ergonomics 17, heat modifier 5.3 and cooling modifier 1.8; the heat and cooling
 * figures are shown in the tooltip.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.MOEAKMHandguardRenderer;

public class MOEAKMHandguardItem extends WeaponModItem {
    public static final float ERGONOMICS = 17.0f;
    private static final float HEAT_PERCENT = 5.3f;
    private static final float COOLING_PERCENT = 1.8f;

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    @Override
    public float getCoolingModifier() {
        return COOLING_PERCENT;
    }

    /**
     * Passed whole to the constructor, so every colour variant fits the same thirteen weapon ids.
     */
    public static final String[] COMPATIBLE = {
            "syvilor:akm", "syvilor:akms", "syvilor:ak74", "syvilor:ak74m",
            "syvilor:ak103", "syvilor:ak101", "syvilor:ak102", "syvilor:ak104",
            "syvilor:ak105",
            "syvilor:vpo_136", "syvilor:vpo_209", "syvilor:saiga9", "syvilor:vityaz",
    };

    /** Texture name of this colour variant. */
    private final String texture;

    /**
     * The colour is used only in the display name and is not stored; the texture is stored exactly
     * as given.
     */
    public MOEAKMHandguardItem(Properties properties, String colour, String texture) {
        super(properties, "AK Magpul MOE AKM handguard (" + colour + ")", "handguard", 0.221f, ERGONOMICS, COMPATIBLE);
        this.texture = texture;
    }

    public String getTexture() { return texture; }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.Item.TooltipContext context, java.util.List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.syvilor.weaponmod.heat_percent", WeaponModItem.signed(HEAT_PERCENT)));
        tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.syvilor.weaponmod.cooling_percent", WeaponModItem.signed(COOLING_PERCENT)));
    }

    public void initializeClient(final java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private MOEAKMHandguardRenderer renderer;

            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Made on first use and held by this extension object, so each colour variant's
                // item builds its own renderer.
                if (this.renderer == null) {
                    this.renderer = new MOEAKMHandguardRenderer();
                }
                return this.renderer;
            }
        });
    }
}
