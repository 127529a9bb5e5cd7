package syvilor.items.firearm;

import syvilor.client.renderer.weapon.AK74MItemRenderer;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * AK-74M assault rifle in 5.45x39mm; base class for the AK-10x variants.
 */
public class AK74MItem extends AK74Item {

    /** Round used to fill the default magazine. Variants with a different
     *  cartridge (e.g. {@link AK101Item} → 5.56×45 M855) override it. */
    protected String defaultAmmoKey() { return "syvilor:5_45x39_ps"; }

    public AK74MItem(Properties properties) {
        super(properties);
    }

    /** Fill the default magazine with {@link #defaultAmmoKey()} rounds and
     *  chamber one so the weapon is ready to fire. */
    @Override
    public ItemStack getDefaultInstance() {
        // Starts from the parent's default instance; the magazine contents written next replace
        // its rounds.
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // The fill count comes from getMaxMagazine(), not from the magazine item's capacity.
        for (int i = 0; i < getMaxMagazine(); i++) {
            rounds.add(defaultAmmoKey());
        }
        setMagazineRounds(stack, rounds);
        // Order matters: rounds are written and the magazine marked loaded before chamberFromMag,
        // which chambers from those rounds.
        setMagazineLoaded(stack, true);
        chamberFromMag(stack);
        return stack;
    }

    @Override
    public float getErgonomics() { return 54.1f; }

    @Override
    public Item getMagazineItem() {
        // Default magazine for the AK-74M and AK-105. The AK-10x variants in other calibers
        // replace it.
        return ModItems.AK74_6L23_MAG_30.get();
    }

    @Override
    public float getVerticalRecoil() { return 69f; }

    @Override
    public float getHorizontalRecoil() { return 176f; }

    @Override
    public float getAccuracyMOA() { return 1.89f; }

    @Override
    public WeaponClass getWeaponClass() { return WeaponClass.ASSAULT_RIFLE; }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is created on first use and reused afterwards.
        consumer.accept(new IClientItemExtensions() {
            private AK74MItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new AK74MItemRenderer();
                }
                return renderer;
            }
        });
    }
}
