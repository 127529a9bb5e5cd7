/*
 * Configures a 7.62x39 rifle on AK74MItem. Its default magazine is the AK-103 30-rounder, but
 * three magazine items are accepted. Because AK74MItem.getDefaultInstance fills and chambers with
 * defaultAmmoKey(), a new rifle comes loaded with PS rounds. Unlike the 5.56 variants, it also
 * overrides base damage, and it borrows the AKM fire sounds.
 */
package syvilor.items.firearm;

import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * AK-103 — full-length AK in 7.62×39. Uses the AK-103 30-round magazine
 * and also accepts AKM and Molot 75-round magazines; default round PS.
 *
 * Stats:
 *   ergonomics 54.1, vert recoil 84, horz 209, accuracy 2.13 MOA,
 *   effective distance 650 m, MV 730 m/s, cooldown 2 t, base damage 48.
 */
public class AK103Item extends AK74MItem {

    public AK103Item(Properties properties) {
        super(properties);
    }

    @Override
    protected String defaultAmmoKey() {
        // Used by the inherited default-instance fill for each magazine slot and for the chambered
        // round.
        return "syvilor:7_62x39_ps";
    }

    @Override
    public Item getMagazineItem() {
        // Only the default magazine; isCompatibleMagazine below is what decides which magazines
        // can actually be inserted.
        return ModItems.AK103_MAG_30.get();
    }

    @Override
    public boolean isCompatibleMagazine(ItemStack magazineStack) {
        // Accepts any of three items by exact match. A magazine passes if it is the AK-103 30, the
        // AKM 30 or the Molot 75-round; any other item, including other 7.62x39 magazines, is
        // refused.
        return magazineStack.is(ModItems.AK103_MAG_30.get())
            || magazineStack.is(ModItems.AKM_MAG_30.get())
            || magazineStack.is(ModItems.MOLOT_MAG_75.get());
    }

    @Override
    public String getCaliber() {
        return "7.62x39mm";
    }

    @Override
    public float getErgonomics() { return 54.1f; }

    @Override
    public float getVerticalRecoil() { return 84f; }

    @Override
    public float getHorizontalRecoil() { return 209f; }

    @Override
    public float getAccuracyMOA() { return 2.13f; }

    @Override
    public float getEffectiveDistance() { return 650f; }

    @Override
    public float getMuzzleVelocity() { return 730f; }

    @Override
    public int getCooldownTicks() { return 2; }

    /**
     * Overrides whatever base damage AK74MItem supplies, giving a fixed 48.0 for this rifle.
     */
    @Override
    public float getBaseDamage() { return 48.0f; }

    // ── Sound overrides — shared 7.62×39 AKM sounds ──

    @Override
    public SoundEvent getFireSound() { return ModSounds.AKM_FIRE.get(); }

    /**
     * All six bands point at AKM sound events, so this rifle sounds the same as any other weapon
     * that uses that set.
     */
    @Override
    public SoundEvent getFireSoundIndoor() { return ModSounds.AKM_FIRE_INDOOR.get(); }

    @Override
    public SoundEvent getFireSoundClose() { return ModSounds.AKM_FIRE_CLOSE.get(); }

    @Override
    public SoundEvent getFireSoundMid() { return ModSounds.AKM_FIRE_MID.get(); }

    @Override
    public SoundEvent getFireSoundFar() { return ModSounds.AKM_FIRE_FAR.get(); }

    @Override
    public SoundEvent getFireSoundDistant() { return ModSounds.AKM_FIRE_DISTANT.get(); }
}
