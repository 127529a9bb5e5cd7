package syvilor.sounds;

import syvilor.items.firearm.Glock17Mag17Item;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.MP5Mag30Item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Per-magazine IN/OUT sound selection: M9A3 clips for Glock/M9A3 magazines,
 * MP5 clips for MP5 magazines, and AKM clips for the catch-all.
 *
 * Stacks that aren't {@link M9A3Mag17Item}s get no sound.
 */
public final class MagazineSounds {
    private MagazineSounds() {}

    public static boolean isMagazine(ItemStack stack) {
        // Only M9A3Mag17Item stacks count, so forStack returns null for anything else;
        // ItemActionSounds checks this first.
        return !stack.isEmpty() && (
                stack.getItem() instanceof M9A3Mag17Item
                );
    }

    /** Returns the IN or OUT sound event for the given stack, or null if the
     *  stack isn't a known magazine. {@code out=true} → OUT; {@code out=false} → IN. */
    public static SoundEvent forStack(ItemStack stack, boolean out) {
        if (!isMagazine(stack)) return null;
        Item item = stack.getItem();
        if (item instanceof MP5Mag30Item) {
            return out ? ModSounds.MP5_MAG_OUT.get() : ModSounds.MP5_MAG_IN.get();
        }
        // This is an exact-class test: a subclass of M9A3Mag17Item that matches neither earlier
        // check falls through to the AKM clips.
        if (item instanceof Glock17Mag17Item || item.getClass() == M9A3Mag17Item.class) {
            return out ? ModSounds.M9A3_MAG_OUT.get() : ModSounds.M9A3_MAG_IN.get();
        }
        return out ? ModSounds.AKM_MAG_OUT.get() : ModSounds.AKM_MAG_IN.get();
    }
}
