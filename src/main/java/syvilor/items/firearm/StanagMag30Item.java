/*
 * A 30-round 5.56x45 magazine built on the AK-74 magazine type, replacing its capacity, caliber,
 * handling values, default contents and renderer. The default stack is the parent's stack filled
 * with thirty M855 keys, isCompatible556Ammo lists the eleven accepted 5.56 items, and the
 * renderer is created lazily on the client.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.StanagMagItemRenderer;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class StanagMag30Item extends AK74MagItem {
    /**
     * Read by getCapacity and by the default fill loop, so both agree on thirty rounds.
     */
    public static final int STANAG_CAPACITY = 30;
    private static final String DEFAULT_AMMO_KEY = "syvilor:5_56x45_m855";

    public StanagMag30Item(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() {
        return STANAG_CAPACITY;
    }

    @Override
    public String getCaliber() {
        return "5.56x45mm";
    }

    @Override
    public float getErgonomicsModifier() {
        return -1.5f;
    }

    @Override
    public M9A3Mag17Item.FeedFailureChance getFeedFailureChance() {
        // Uses the feed-failure scale defined on M9A3Mag17Item, set to its very-low level.
        return M9A3Mag17Item.FeedFailureChance.VERY_LOW;
    }

    @Override
    public int getLoadUnloadSpeedPercent() {
        // Zero is returned here rather than taking whatever value the AK-74 parent returns.
        return 0;
    }

    @Override
    public int getCheckSpeedPercent() {
        return 0;
    }

    /**
     * Returned explicitly so this magazine does not take the parent's value.
     */
    @Override
    public boolean hasImprovedCheckAccuracy() {
        return false;
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // Thirty iterations give a full magazine of the M855 key.
        for (int i = 0; i < STANAG_CAPACITY; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private StanagMagItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on first request and then cached in the extension's field for later calls.
                if (renderer == null) {
                    renderer = new StanagMagItemRenderer();
                }
                return renderer;
            }
        });
    }

    /**
     * Exact item match against eleven 5.56x45 ammo items; any other stack returns false.
     */
    public static boolean isCompatible556Ammo(ItemStack stack) {
        return stack.is(ModItems.AMMO_5_56X45_M855.get())
                || stack.is(ModItems.AMMO_5_56X45_SHELLDROP.get())
                || stack.is(ModItems.AMMO_5_56X45_HP.get())
                || stack.is(ModItems.AMMO_5_56X45_M855A1.get())
                || stack.is(ModItems.AMMO_5_56X45_M856.get())
                || stack.is(ModItems.AMMO_5_56X45_M856A1.get())
                || stack.is(ModItems.AMMO_5_56X45_M995.get())
                || stack.is(ModItems.AMMO_5_56X45_MK255.get())
                || stack.is(ModItems.AMMO_5_56X45_MK318.get())
                || stack.is(ModItems.AMMO_5_56X45_SSA_AP.get())
                || stack.is(ModItems.AMMO_5_56X45_WARMAGEDDON.get());
    }
}
