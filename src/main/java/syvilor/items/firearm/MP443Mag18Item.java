/*
 * Describes an 18-round 9x19mm magazine that reuses M9A3Mag17Item's round storage, ammo checks and
 * stat accessors, and overrides only the stat values, reported capacity, default contents and
 * renderer. The parent first fills the default stack with 17 rounds, and this class then
 * overwrites it with 18 of the same default round through setRounds, which also updates the
 * numeric ammo count.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.MP443Mag18ItemRenderer;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class MP443Mag18Item extends M9A3Mag17Item {
    public static final int MP443_CAPACITY = 18;
    /**
     * Declared again here because the parent's key with the same value is private and cannot be
     * seen from this class.
     */
    private static final String DEFAULT_AMMO_KEY = "syvilor:9x19_pst_gzh";

    public MP443Mag18Item(Properties properties) {
        super(properties);
    }

    @Override
    public float getErgonomicsModifier() {
        return -1.0f;
    }

    @Override
    public FeedFailureChance getFeedFailureChance() {
        return FeedFailureChance.VERY_LOW;
    }

    @Override
    public int getLoadUnloadSpeedPercent() {
        return -10;
    }

    @Override
    public int getCheckSpeedPercent() {
        return -10;
    }

    @Override
    public boolean hasImprovedCheckAccuracy() {
        return true;
    }

    @Override
    public int getCapacity() {
        return MP443_CAPACITY;
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        // The parent's 17-round fill is thrown away, because setRounds replaces the whole list.
        java.util.List<String> rounds = new java.util.ArrayList<>();
        for (int i = 0; i < MP443_CAPACITY; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(
            new IClientItemExtensions() {
                private MP443Mag18ItemRenderer renderer;

                @Override
                public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    if (renderer == null) {
                        renderer = new MP443Mag18ItemRenderer();
                    }
                    return renderer;
                }
            }
        );
    }
}
