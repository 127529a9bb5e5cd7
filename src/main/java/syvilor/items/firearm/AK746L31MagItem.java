/*
 * Defines a 60-round 5.45x39 magazine. It overrides AK74MagItem's capacity, ergonomics penalty,
 * feed-failure rating, load and check speeds, and default contents, while keeping the inherited
 * caliber and the static ammo check. Its own getDefaultInstance builds a full 60-round stack
 * directly, instead of building on the parent's 30-round fill.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.AK746L31MagItemRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * AK-74 6L31 60-round 5.45x39 magazine.
 *
 * Differs from {@link AK74MagItem}:
 *  - 60 rounds capacity instead of 30
 *  - Worse ergonomics (-10 vs -1)
 *  - MEDIUM feed-failure chance
 */
public class AK746L31MagItem extends AK74MagItem {

    /**
     * Serves both as getCapacity's result and as the fill count in getDefaultInstance, so the
     * default stack always holds exactly the full capacity.
     */
    public static final int MAG_CAPACITY = 60;

    /**
     * Private, so it hides the parent's constant of the same name instead of replacing it; the
     * parent's methods keep using their own value.
     */
    private static final String DEFAULT_AMMO_KEY = "syvilor:5_45x39_bp";

    public AK746L31MagItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() {
        return MAG_CAPACITY;
    }

    /**
     * -10 ergonomics penalty for the larger magazine.
     */
    @Override
    public float getErgonomicsModifier() {
        return -10.0f;
    }

    /**
     * MEDIUM feed-failure chance.
     */
    @Override
    public FeedFailureChance getFeedFailureChance() {
        return FeedFailureChance.MEDIUM;
    }

    /**
     * Load/unload speed 15%, check speed 20%.
     */
    @Override
    public int getLoadUnloadSpeedPercent() {
        return 15;
    }

    @Override
    public int getCheckSpeedPercent() {
        return 20;
    }

    @Override
    public boolean hasImprovedCheckAccuracy() {
        return false;
    }

    @Override
    public ItemStack getDefaultInstance() {
        // Starts from a bare stack instead of super.getDefaultInstance(), which would first run
        // AK74MagItem's 30-round fill only for it to be replaced here.
        ItemStack stack = new ItemStack(this);
        List<String> rounds = new ArrayList<>();
        for (int i = 0; i < MAG_CAPACITY; i++) {
            // Adds the same key MAG_CAPACITY times, giving a list of 60 identical BP entries.
            rounds.add(DEFAULT_AMMO_KEY);
        }
        // Stores the full 60-entry list in one call, so the stack leaves this method already at
        // capacity.
        setRounds(stack, rounds);
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AK746L31MagItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    // Created on the first request and reused afterwards by this extension object.
                    renderer = new AK746L31MagItemRenderer();
                }
                return renderer;
            }
        });
    }
}
