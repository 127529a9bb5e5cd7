/*
 * Configures a 5.56x45 rifle on top of AK74MItem by overriding its ammo key, magazine, caliber,
 * handling stats and fire sounds. AK74MItem.getDefaultInstance fills the magazine with
 * defaultAmmoKey() rounds and chambers one, so the override here makes a freshly created rifle
 * come loaded with M855 instead of the parent's 5.45x39 round. Magazine acceptance is an exact
 * item match against the AK-101 30-round magazine.
 */
package syvilor.items.firearm;

import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * AK-101 — AK-74M variant in 5.56x45. Uses and only accepts the AK-101
 * 30-round magazine.
 *
 * Stats:
 *   ergonomics 55.6, vert recoil 71, horz 179, accuracy 1.72 MOA,
 *   effective distance 650 m, MV 974 m/s, cooldown 2 t.
 */
public class AK101Item extends AK74MItem {

    public AK101Item(Properties properties) {
        super(properties);
    }

    @Override
    protected String defaultAmmoKey() {
        // Read by AK74MItem.getDefaultInstance once per slot up to getMaxMagazine(), so this key
        // decides every round in the default rifle and the chambered one.
        return "syvilor:5_56x45_m855";
    }

    @Override
    public Item getMagazineItem() {
        return ModItems.AK101_MAG_30.get();
    }

    @Override
    public boolean isCompatibleMagazine(ItemStack magazineStack) {
        // ItemStack.is compares the item itself, so any other magazine item is refused here, even
        // one of the same caliber.
        return magazineStack.is(ModItems.AK101_MAG_30.get());
    }

    @Override
    public String getCaliber() {
        return "5.56x45mm";
    }

    @Override
    public float getErgonomics() { return 55.6f; }

    @Override
    public float getVerticalRecoil() { return 71f; }

    @Override
    public float getHorizontalRecoil() { return 179f; }

    @Override
    public float getAccuracyMOA() { return 1.72f; }

    @Override
    public float getEffectiveDistance() { return 650f; }

    @Override
    public float getMuzzleVelocity() { return 974f; }

    /**
     * At the standard 20 game ticks per second, a 2-tick cooldown spans 0.1 s.
     */
    @Override
    public int getCooldownTicks() { return 2; }

    // ── Sound overrides — AK-101 (5.56×45) sound set ──

    @Override
    public SoundEvent getFireSound() { return ModSounds.AK101_FIRE.get(); }

    /**
     * Each sound band is overridden separately; any band left out here falls back to the sound
     * inherited from AK74MItem.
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
