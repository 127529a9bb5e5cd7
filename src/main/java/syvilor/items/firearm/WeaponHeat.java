/*
 * Keeps a heat value from 0 to MAX in a data component on each weapon stack. onShot first removes
 * the cooling earned since the tick stored in LAST_SHOT_TICK, then adds heat for the shot; tick
 * removes one passive cooling step. Fractional amounts use random rounding, so multipliers below
 * one still have an effect on average.
 */
package syvilor.items.firearm;

import syvilor.component.ModDataComponents;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

/** Per-weapon heat accumulator stored on the ItemStack. */
public final class WeaponHeat {
    public static final int MAX = 100;
    /** Heat at which a gun starts producing combat smoke. */
    public static final int SMOKE_THRESHOLD = 1;
    private static final int HEAT_PER_SHOT = 4;
    private static final int COOL_PER_UPDATE = 1;

    private WeaponHeat() {
    }

    public static int onShot(ItemStack stack, long now) {
        return onShot(stack, now, 1.0F);
    }

    public static int onShot(ItemStack stack, long now, float heatMultiplier) {
        // With no stored tick this defaults to now, so the first shot gets no cooling.
        long last = stack.getOrDefault(ModDataComponents.LAST_SHOT_TICK.get(), now);
        int heat = stack.getOrDefault(ModDataComponents.WEAPON_HEAT.get(), 0);
        // A negative elapsed time counts as zero; for example, 10 ticks at a cooling multiplier of
        // 1.0 gives cooling 10.
        float cooling = Math.max(0L, now - last) * COOL_PER_UPDATE
                * FirearmItem.coolingMultiplier(stack);
        // For example, heat 30 with cooling 10 becomes 20; cooling is capped at MAX and heat never
        // drops below 0.
        heat = Math.max(0, heat - Math.min(MAX, roundRandomly(cooling)));
        float added = HEAT_PER_SHOT * heatMultiplier * FirearmItem.heatMultiplier(stack);
        // Each shot adds at least 1, even when the multipliers round to 0; a 1.25 stack multiplier
        // gives 4 × 1.25 = 5.
        heat = Math.min(MAX, heat + Math.max(1, roundRandomly(added)));
        stack.set(ModDataComponents.WEAPON_HEAT.get(), heat);
        return heat;
    }

    public static int get(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.WEAPON_HEAT.get(), 0);
    }

    /** One passive cooling step. Returns the new heat value. */
    public static int tick(ItemStack stack) {
        int heat = get(stack);
        // Cold weapons return at once and leave the component untouched.
        if (heat <= 0) {
            return 0;
        }
        heat = Math.max(0, heat - roundRandomly(
                COOL_PER_UPDATE * FirearmItem.coolingMultiplier(stack)));
        stack.set(ModDataComponents.WEAPON_HEAT.get(), heat);
        return heat;
    }

    /**
     * Rounds up with a chance equal to the fraction: 2.3 gives 3 about 30% of the time, otherwise
     * 2.
     */
    private static int roundRandomly(float value) {
        int whole = (int) Math.floor(value);
        float fraction = value - whole;
        return fraction > 0.0F && ThreadLocalRandom.current().nextFloat() < fraction
                ? whole + 1
                : whole;
    }
}
