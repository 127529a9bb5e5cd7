/*
 * Configures a short 7.62x39 rifle on AK74MItem with the same ammo key, default magazine, accepted
 * magazines, caliber, base damage and AKM sounds as AK103Item. Only the handling stats differ:
 * ergonomics, recoil and accuracy. The inherited getDefaultInstance fills every magazine slot with
 * PS rounds and chambers one.
 */
package syvilor.items.firearm;

import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * AK-104 — short AK in 7.62×39. Same magazines as the AK-103
 * (AK-103 and AKM 30-round, Molot 75-round).
 *
 * Stats:
 *   ergonomics 62.1, vert recoil 86, horz 227, accuracy 2.27 MOA,
 *   effective distance 650 m, MV 730 m/s, cooldown 2 t, base damage 48.
 */
public class AK104Item extends AK74MItem {

    public AK104Item(Properties properties) {
        super(properties);
    }

    @Override
    protected String defaultAmmoKey() {
        // Read once per slot by AK74MItem.getDefaultInstance, so every default round here is PS.
        return "syvilor:7_62x39_ps";
    }

    @Override
    public Item getMagazineItem() {
        // Matches AK103Item; the rifle spawns with an AK-103 magazine, not one named for this
        // model.
        return ModItems.AK103_MAG_30.get();
    }

    @Override
    public boolean isCompatibleMagazine(ItemStack magazineStack) {
        // Kept identical to AK103Item's list. A magazine passes on an exact match with the AK-103
        // 30, the AKM 30 or the Molot 75; anything else is refused.
        return magazineStack.is(ModItems.AK103_MAG_30.get())
            || magazineStack.is(ModItems.AKM_MAG_30.get())
            || magazineStack.is(ModItems.MOLOT_MAG_75.get());
    }

    @Override
    public String getCaliber() {
        return "7.62x39mm";
    }

    @Override
    public float getErgonomics() { return 62.1f; }

    @Override
    public float getVerticalRecoil() { return 86f; }

    @Override
    public float getHorizontalRecoil() { return 227f; }

    @Override
    public float getAccuracyMOA() { return 2.27f; }

    @Override
    public float getEffectiveDistance() { return 650f; }

    @Override
    public float getMuzzleVelocity() { return 730f; }

    @Override
    public int getCooldownTicks() { return 2; }

    /**
     * Fixed at 48.0, the same as AK103Item, replacing the value inherited from AK74MItem.
     */
    @Override
    public float getBaseDamage() { return 48.0f; }

    // ── Sound overrides — shared 7.62×39 AKM sounds ──

    @Override
    public SoundEvent getFireSound() { return ModSounds.AKM_FIRE.get(); }

    /**
     * Borrows the shared AKM sound events for every band, so editing those registrations affects
     * this rifle too.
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
