/*
 * Describes the AK-74M dust cover as a variant of the AKM cover. It inherits that class's receiver
 * slot, weight, recoil and durability-burn values and its tooltip, and changes only the name,
 * ergonomics, weapon list and renderer.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.AK74MDustCoverRenderer;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class AK74MDustCoverItem extends AKMDustCoverItem {

    /**
     * Hides the parent's field of the same name; code in AKMDustCoverItem names each set by its
     * class.
     */
    public static final Set<String> COMPATIBLE_WEAPONS = Set.of(
            "syvilor:ak74",
            "syvilor:ak74m",
            "syvilor:ak101",
            "syvilor:ak102",
            "syvilor:ak103",
            "syvilor:ak104",
            "syvilor:ak105"
    );

    /**
     * Holds every compatible id except ak74, which is why ak74 gets the AKM cover from
     * defaultCoverFor.
     */
    public static final Set<String> FACTORY_WEAPONS = Set.of(
            "syvilor:ak74m",
            "syvilor:ak101",
            "syvilor:ak102",
            "syvilor:ak103",
            "syvilor:ak104",
            "syvilor:ak105"
    );

    public static final float ERGONOMICS = 3.1f;

    public AK74MDustCoverItem(Properties properties) {
        // Uses the protected constructor that fixes the weight at 0.088.
        super(properties, "AK-74M dust cover", ERGONOMICS, COMPATIBLE_WEAPONS);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AK74MDustCoverRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new AK74MDustCoverRenderer();
                return renderer;
            }
        });
    }
}
