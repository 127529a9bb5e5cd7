/*
 * Turns the AKM item into a single-fire assault carbine drawn by a client renderer of its own. The
 * magazine, capacity, caliber and fire sounds are all inherited from AKMItem.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.VPO136ItemRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * VPO-136: semi-automatic 7.62x39mm carbine on the AKM base, with its own renderer.
 */
public class VPO136Item extends AKMItem {

    public VPO136Item(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is created on the first getCustomRenderer call and reused afterwards.
        consumer.accept(new IClientItemExtensions() {
            private VPO136ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new VPO136ItemRenderer();
                return renderer;
            }
        });
    }

    /**
     * With only SINGLE in the list, the weapon has no full-auto mode.
     */
    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE); }
    @Override public WeaponClass getWeaponClass() { return WeaponClass.ASSAULT_CARBINE; }
}
