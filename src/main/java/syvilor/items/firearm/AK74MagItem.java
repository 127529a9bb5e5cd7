/*
 * Defines the 30-round 5.45x39 magazine on top of M9A3Mag17Item. It sets capacity, caliber and a
 * -1 ergonomics modifier, and fills its default stack with 30 BP rounds. It also offers a static
 * check of whether an ammo stack is one of a fixed set of 5.45x39 items. AK746L31MagItem builds on
 * this class and replaces the capacity and the default fill.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.AK74MagItemRenderer;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Magazine for the AK-74M (30 rounds, 5.45x39mm).
 * Extends M9A3Mag17Item for round data storage.
 */
public class AK74MagItem extends M9A3Mag17Item {

    /**
     * Used both as getCapacity's result and as the fill loop's bound; a subclass that overrides
     * getCapacity leaves this constant unchanged.
     */
    public static final int AK74_CAPACITY = 30;

    private static final String DEFAULT_AMMO_KEY = "syvilor:5_45x39_bp";

    @Override
    public float getErgonomicsModifier() { return -1f; }

    @Override
    public String getCaliber() { return "5.45x39mm"; }

    public AK74MagItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() {
        return AK74_CAPACITY;
    }

    @Override
    public ItemStack getDefaultInstance() {
        // Starts from the parent's default stack, then sets its rounds to the list built here.
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // Loops on the constant, not getCapacity(), so a subclass with a larger capacity would
        // still get only 30 rounds from this method unless it overrides it.
        for (int i = 0; i < AK74_CAPACITY; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
        return stack;
    }

    /**
     * Check if the given ammo item is compatible with 5.45x39mm.
     */
    public static boolean isCompatibleAmmo(ItemStack stack) {
        // Matches by exact item against thirteen listed 5.45x39 ammo items, so a new 5.45x39 item
        // is refused until it is added here. It is static, so it can be called without a magazine
        // instance.
        return stack.is(ModItems.AMMO_5_45X39_7N40.get())
            || stack.is(ModItems.AMMO_5_45X39_BP.get())
            || stack.is(ModItems.AMMO_5_45X39_BS.get())
            || stack.is(ModItems.AMMO_5_45X39_BT.get())
            || stack.is(ModItems.AMMO_5_45X39_FMJ.get())
            || stack.is(ModItems.AMMO_5_45X39_HP.get())
            || stack.is(ModItems.AMMO_5_45X39_PP.get())
            || stack.is(ModItems.AMMO_5_45X39_PPBS.get())
            || stack.is(ModItems.AMMO_5_45X39_PRS.get())
            || stack.is(ModItems.AMMO_5_45X39_PS.get())
            || stack.is(ModItems.AMMO_5_45X39_SP.get())
            || stack.is(ModItems.AMMO_5_45X39_T.get())
            || stack.is(ModItems.AMMO_5_45X39_US.get());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AK74MagItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built lazily on the first call and shared by every later call on
                // this extension.
                if (renderer == null) {
                    renderer = new AK74MagItemRenderer();
                }
                return renderer;
            }
        });
    }
}
