/*
 * Turns the AKM item into a single-fire DMR in 7.62x51mm that takes a five-round magazine and
 * draws with a client renderer of its own. Fire sounds and any other behaviour not overridden here
 * come from AKMItem.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.VPO101ItemRenderer;
import syvilor.items.ModItems;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * VPO-101: semi-automatic 7.62x51mm rifle on the AKM base, with a 5-round magazine and its own
 * renderer.
 */
public class VPO101Item extends AKMItem {

    public VPO101Item(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The extension builds its renderer lazily on the first getCustomRenderer call, then hands
        // back that same instance on every later call.
        consumer.accept(new IClientItemExtensions() {
            private VPO101ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new VPO101ItemRenderer();
                return renderer;
            }
        });
    }

    @Override public Item getMagazineItem() { return ModItems.VPO101_MAG_5.get(); }
    /**
     * Capacity is the literal 5 rather than a constant read from a magazine class, as Saiga9Item
     * does.
     */
    @Override public int getMaxMagazine() { return 5; }

    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE); }
    @Override public WeaponClass getWeaponClass() { return WeaponClass.DMR; }
    @Override public String getCaliber() { return "7.62x51mm NATO"; }
}
