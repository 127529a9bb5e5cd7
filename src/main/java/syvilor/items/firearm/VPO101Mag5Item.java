/*
 * A five-round 7.62x51 magazine built on the M9A3 magazine type, overriding capacity, caliber,
 * default contents and renderer. getDefaultInstance fills the parent's stack with five BCP FMJ
 * keys, isCompatibleAmmo checks a fixed list of 7.62x51 items, and the client renderer is created
 * only when first requested.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.VPO101MagItemRenderer;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class VPO101Mag5Item extends M9A3Mag17Item {
    /**
     * Shared by getCapacity and the default fill, so both give five.
     */
    public static final int VPO101_CAPACITY = 5;
    private static final String DEFAULT_AMMO_KEY = "syvilor:7_62x51_bcp_fmj";

    public VPO101Mag5Item(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() {
        return VPO101_CAPACITY;
    }

    @Override
    public String getCaliber() {
        // Unlike the other magazines, this caliber text carries a NATO suffix, so any comparison
        // with it must use the same text.
        return "7.62x51mm NATO";
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // Five iterations put five copies of the default key into the round list.
        for (int i = 0; i < VPO101_CAPACITY; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private VPO101MagItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Lazily created on the first call and reused afterward.
                if (renderer == null) {
                    renderer = new VPO101MagItemRenderer();
                }
                return renderer;
            }
        });
    }

    /**
     * Exact item match against nine 7.62x51 ammo items; any other stack, including other calibers,
     * returns false.
     */
    public static boolean isCompatibleAmmo(ItemStack stack) {
        return stack.is(ModItems.AMMO_7_62X51_BCP_FMJ.get())
                || stack.is(ModItems.AMMO_7_62X51_M61.get())
                || stack.is(ModItems.AMMO_7_62X51_M62.get())
                || stack.is(ModItems.AMMO_7_62X51_M80.get())
                || stack.is(ModItems.AMMO_7_62X51_M80A1.get())
                || stack.is(ModItems.AMMO_7_62X51_M993.get())
                || stack.is(ModItems.AMMO_7_62X51_TCW_SP.get())
                || stack.is(ModItems.AMMO_7_62X51_ULTRA_NOSLER.get())
                || stack.is(ModItems.AMMO_7_62X51_BALL_11.get());
    }
}
