/*
 * Defines a drum magazine item that keeps the AKM magazine behaviour and overrides its stats: a
 * 75-round capacity, a -10 ergonomics modifier, a high feed-failure chance, and 5% load/unload and
 * 20% check speed values. A default instance comes filled to capacity with one ammo key, and the
 * client renderer is built on first request.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.MolotMag75ItemRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Extended 75-round drum magazine.
 */
public class MolotMag75Item extends AKMMagItem {

    /**
     * Serves as both the reported capacity and the number of rounds placed in a default stack, so
     * changing it changes both.
     */
    public static final int DRUM_CAPACITY = 75;
    private static final String DEFAULT_AMMO_KEY = "syvilor:7_62x39_ps";

    public MolotMag75Item(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() { return DRUM_CAPACITY; }

    @Override
    public float getErgonomicsModifier() { return -10f; }

    @Override
    public M9A3Mag17Item.FeedFailureChance getFeedFailureChance() { return M9A3Mag17Item.FeedFailureChance.HIGH; }

    @Override
    public int getLoadUnloadSpeedPercent() { return 5; }

    @Override
    public int getCheckSpeedPercent() { return 20; }

    @Override
    public boolean hasImprovedCheckAccuracy() { return false; }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = new ItemStack(this);
        List<String> rounds = new ArrayList<>();
        // Adds DRUM_CAPACITY copies of the same key, so 75 identical rounds go to setRounds as one
        // list and a fresh stack starts full.
        for (int i = 0; i < DRUM_CAPACITY; i++) rounds.add(DEFAULT_AMMO_KEY);
        setRounds(stack, rounds);
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private MolotMag75ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created lazily and then reused, so only one instance exists per
                // registered extension object.
                if (renderer == null) renderer = new MolotMag75ItemRenderer();
                return renderer;
            }
        });
    }
}
