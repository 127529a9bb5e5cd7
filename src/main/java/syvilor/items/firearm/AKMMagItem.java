/*
 * A 30-round 7.62x39mm magazine that reuses the M9A3Mag17Item behaviour and overrides its
 * capacity, ergonomics modifier and caliber. getDefaultInstance fills a new stack to capacity with
 * the default PS round key through the inherited setRounds. The static isCompatibleAmmo is the
 * ammo whitelist, and initializeClient attaches a lazily built custom renderer.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.AKMMagItemRenderer;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * 7.62x39mm AKM magazine. Uses the generic {@link M9A3Mag17Item} inventory
 * model with its own capacity and ammo set.
 */
public class AKMMagItem extends M9A3Mag17Item {
    public static final int AKM_CAPACITY = 30;

    private static final String DEFAULT_AMMO_KEY = "syvilor:7_62x39_ps";

    public AKMMagItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() {
        return AKM_CAPACITY;
    }

    @Override
    public float getErgonomicsModifier() {
        return -2.0f;
    }

    @Override
    public String getCaliber() {
        return "7.62x39mm";
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // The loop runs AKM_CAPACITY times, so a default magazine is always full, and changing the
        // constant changes the capacity and the starting load together.
        for (int i = 0; i < AKM_CAPACITY; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
        return stack;
    }

    public static boolean isCompatibleAmmo(ItemStack stack) {
        // Accepts nine 7.62x39 loads and four .366 TKM loads by exact item, and any other item
        // gives false.
        return stack.is(ModItems.AMMO_7_62X39_PS.get())
                || stack.is(ModItems.AMMO_7_62X39_BP.get())
                || stack.is(ModItems.AMMO_7_62X39_FMJ.get())
                || stack.is(ModItems.AMMO_7_62X39_HP.get())
                || stack.is(ModItems.AMMO_7_62X39_MAI_AP.get())
                || stack.is(ModItems.AMMO_7_62X39_PP.get())
                || stack.is(ModItems.AMMO_7_62X39_SP.get())
                || stack.is(ModItems.AMMO_7_62X39_T45M.get())
                || stack.is(ModItems.AMMO_7_62X39_US.get())
                || stack.is(ModItems.AMMO_366_TKM_FMJ.get())
                || stack.is(ModItems.AMMO_366_TKM_GEKSA.get())
                || stack.is(ModItems.AMMO_366_TKM_EKO.get())
                || stack.is(ModItems.AMMO_366_TKM_AP_M.get());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AKMMagItemRenderer renderer;

            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and the same instance is returned on
                // every later call from this extension.
                if (renderer == null)
                    renderer = new AKMMagItemRenderer();
                return renderer;
            }
        });
    }
}
