package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.MFIHKMountRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * MFI HK scope mount for the MP5. It carries an optic in its scope slot; MFIHKMountRenderer draws
 * it with the EOTech XPS3-2 when one is installed.
 */
public class MFIHKMountItem extends WeaponModItem {

    public MFIHKMountItem(Properties properties) {
        super(properties, "MFI HK universal low profile scope mount", "mount", 0.071f, 0.0f, "syvilor:mp5");
    }

    @Override public List<String> getModSlots() { return List.of("scope"); }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private MFIHKMountRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new MFIHKMountRenderer();
                return renderer;
            }
        });
    }
}
