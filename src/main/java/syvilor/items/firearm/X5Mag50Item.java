/*
 * A 50-round 9x19 drum built on the MP5 magazine type, replacing its capacity, handling values,
 * default contents and renderer. Unlike the other magazines here, getDefaultInstance starts from a
 * fresh ItemStack instead of the parent's default, so only the fifty rounds set here are on the
 * stack.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.X5Mag50ItemRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class X5Mag50Item extends MP5Mag30Item {
    /**
     * Read by getCapacity and by the default fill loop, so both give fifty.
     */
    public static final int DRUM_CAPACITY = 50;
    private static final String DEFAULT_AMMO_KEY = "syvilor:9x19_pst_gzh";

    public X5Mag50Item(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() {
        return DRUM_CAPACITY;
    }

    @Override
    public float getErgonomicsModifier() {
        // A large penalty of -10, much larger than the STANAG magazine's -1.5.
        return -10.0f;
    }

    @Override
    public M9A3Mag17Item.FeedFailureChance getFeedFailureChance() {
        return M9A3Mag17Item.FeedFailureChance.LOW;
    }

    @Override
    public int getLoadUnloadSpeedPercent() {
        // Unlike the STANAG magazine's zeros, this drum returns nonzero percentages for both
        // load/unload and check speed.
        return 10;
    }

    @Override
    public int getCheckSpeedPercent() {
        return 15;
    }

    @Override
    public boolean hasImprovedCheckAccuracy() {
        return false;
    }

    @Override
    public ItemStack getDefaultInstance() {
        // A new stack of this item is built rather than super.getDefaultInstance(), so nothing the
        // MP5 magazine's default would add carries over.
        ItemStack stack = new ItemStack(this);
        List<String> rounds = new ArrayList<>();
        for (int i = 0; i < DRUM_CAPACITY; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private X5Mag50ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on first request and cached in the extension for later calls.
                if (renderer == null) {
                    renderer = new X5Mag50ItemRenderer();
                }
                return renderer;
            }
        });
    }
}
