/*
 * Reuses the M9A3 magazine behaviour with a capacity of 30. Its default stack comes pre-filled
 * with 30 rounds of one ammo key.
 */
package syvilor.items.firearm;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * 30-round 9x19mm magazine of the Vityaz and Saiga-9, filled with PST gzh by default.
 */
public class VityazMag30Item extends M9A3Mag17Item {
    /**
     * Public so that Saiga9Item's getMaxMagazine reads the same value as this magazine's capacity.
     */
    public static final int VITYAZ_CAPACITY = 30;
    private static final String DEFAULT_AMMO_KEY = "syvilor:9x19_pst_gzh";

    public VityazMag30Item(Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() {
        return VITYAZ_CAPACITY;
    }

    @Override
    public ItemStack getDefaultInstance() {
        // Starts from the parent's default stack, then replaces its round list with
        // VITYAZ_CAPACITY copies of DEFAULT_AMMO_KEY, which is 30 entries.
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        for (int i = 0; i < VITYAZ_CAPACITY; i++) rounds.add(DEFAULT_AMMO_KEY);
        setRounds(stack, rounds);
        return stack;
    }
}
