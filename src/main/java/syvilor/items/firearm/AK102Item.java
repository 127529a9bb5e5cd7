/*
 * Configures a shorter 5.56x45 rifle on AK74MItem, with the same ammo key, caliber, magazine,
 * muzzle velocity and sounds as AK101Item. Only the ergonomics, recoil and accuracy values differ.
 * Because AK74MItem.getDefaultInstance fills and chambers using defaultAmmoKey(), a new rifle
 * comes loaded with M855 rounds.
 */
package syvilor.items.firearm;

import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * AK-102 — short AK-74M variant in 5.56x45. Uses the AK-101 30-round
 * magazine and the AK-101 sounds.
 *
 * Stats:
 *   ergonomics 63.6, vert recoil 74, horz 202, accuracy 1.93 MOA,
 *   effective distance 650 m, MV 974 m/s, cooldown 2 t.
 */
public class AK102Item extends AK74MItem {

    public AK102Item(Properties properties) {
        super(properties);
    }

    @Override
    protected String defaultAmmoKey() {
        // Consumed by the inherited getDefaultInstance to fill every magazine slot and the
        // chamber.
        return "syvilor:5_56x45_m855";
    }

    /**
     * Both this method and isCompatibleMagazine name AK101_MAG_30; if one of them changes, the
     * other must change with it, or the default magazine would be refused by the compatibility
     * check.
     */
    @Override
    public Item getMagazineItem() {
        // Shared with AK-101.
        return ModItems.AK101_MAG_30.get();
    }

    @Override
    public boolean isCompatibleMagazine(ItemStack magazineStack) {
        // An exact item match, so no other magazine, including other 5.56x45 ones, fits this
        // rifle.
        return magazineStack.is(ModItems.AK101_MAG_30.get());
    }

    @Override
    public String getCaliber() {
        return "5.56x45mm";
    }

    /**
     * Higher than AK101Item's 55.6, the one handling value where this rifle is better; its recoil
     * and accuracy values are all worse.
     */
    @Override
    public float getErgonomics() { return 63.6f; }

    @Override
    public float getVerticalRecoil() { return 74f; }

    @Override
    public float getHorizontalRecoil() { return 202f; }

    @Override
    public float getAccuracyMOA() { return 1.93f; }

    @Override
    public float getEffectiveDistance() { return 650f; }

    @Override
    public float getMuzzleVelocity() { return 974f; }

    @Override
    public int getCooldownTicks() { return 2; }

    // ── Sound overrides — AK-101 (5.56×45) sound set ──

    @Override
    public SoundEvent getFireSound() { return ModSounds.AK101_FIRE.get(); }

    /**
     * Every band borrows the AK101 sound event, so changing those registrations also changes how
     * this rifle sounds.
     */
    @Override
    public SoundEvent getFireSoundIndoor() { return ModSounds.AK101_FIRE_INDOOR.get(); }

    @Override
    public SoundEvent getFireSoundClose() { return ModSounds.AK101_FIRE_CLOSE.get(); }

    @Override
    public SoundEvent getFireSoundMid() { return ModSounds.AK101_FIRE_MID.get(); }

    @Override
    public SoundEvent getFireSoundFar() { return ModSounds.AK101_FIRE_FAR.get(); }

    @Override
    public SoundEvent getFireSoundDistant() { return ModSounds.AK101_FIRE_DISTANT.get(); }
}
