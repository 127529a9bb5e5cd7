/*
 * Defines a holographic sight mod for the "scope" slot that several hosts accept, as listed in
 * COMPATIBLE. The public constructor delegates to the protected one with its own name and a 400 m
 * range. Subclasses call the protected constructor to supply another name and range while keeping
 * the slot, the 0.255F figure, the -2.0 ergonomics and the host list. The tooltip adds the zeroing
 * distances, the per-instance sighting range and the mode count after the base lines.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.EOTechXPS32Renderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class EOTechXPS32Item extends WeaponModItem {
    public static final List<Integer> ZEROING_DISTANCES = List.of(50, 100, 150, 200);
    public static final int SIGHTING_RANGE = 400;
    public static final int MODES = 1;

    /**
     * This array is package-private, so code in this package can read the same host list.
     */
    static final String[] COMPATIBLE = {
            "syvilor:mfi_hk_mount",
            "syvilor:m4a1",
            "syvilor:b10m_b19_handguard",
            "syvilor:b30_handguard",
            "syvilor:troy_full_length_rail",
            "syvilor:tws_dog_leg_rail",
            "syvilor:mtu002s_handguard" };

    /**
     * The range is held per instance rather than read from SIGHTING_RANGE, because a subclass
     * passes its own value through the protected constructor.
     */
    private final int sightingRange;

    public EOTechXPS32Item(Properties properties) {
        this(properties, "EOTech XPS3-2 holographic sight", SIGHTING_RANGE);
    }

    protected EOTechXPS32Item(Properties properties, String displayName, int sightingRange) {
        super(properties, displayName, "scope", 0.255F, -2.0F, COMPATIBLE);
        this.sightingRange = sightingRange;
    }

    public int getSightingRange() {
        return sightingRange;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Zeroing: " + zeroingText() + " m"));
        tooltip.add(Component.literal("Sighting range: " + sightingRange + " m"));
        tooltip.add(Component.literal("Modes: " + MODES));
    }

    public static String zeroingText() {
        // Joins ZEROING_DISTANCES by adding ", " before every value except the first, so the list
        // 50, 100, 150, 200 becomes "50, 100, 150, 200".
        StringBuilder text = new StringBuilder();
        for (int distance : ZEROING_DISTANCES) {
            if (!text.isEmpty()) {
                text.append(", ");
            }
            text.append(distance);
        }
        return text.toString();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private EOTechXPS32Renderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new EOTechXPS32Renderer();
                }
                return renderer;
            }
        });
    }
}
