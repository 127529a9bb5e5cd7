/*
 * Turns the AKM item into a single-fire assault carbine. It overrides the caliber label and all
 * six fire sounds; the magazine item, capacity and renderer are inherited from AKMItem.
 */
package syvilor.items.firearm;

import syvilor.sounds.ModSounds;

import java.util.List;

import net.minecraft.sounds.SoundEvent;

/**
 * VPO-209: semi-automatic .366 TKM carbine on the AKM base. It takes AKM magazines and keeps the
 * AKM model.
 */
public class VPO209Item extends AKMItem {

    public VPO209Item(Properties properties) {
        super(properties);
    }

    /**
     * A single-entry list, so the weapon cannot switch out of semi-automatic fire.
     */
    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE); }
    @Override public WeaponClass getWeaponClass() { return WeaponClass.ASSAULT_CARBINE; }
    @Override public String getCaliber() { return ".366 TKM"; }

    /**
     * These six getters replace the AKM sounds; each looks up its registered sound on every call.
     */
    @Override public SoundEvent getFireSound()         { return ModSounds.VPO209_FIRE.get(); }
    @Override public SoundEvent getFireSoundIndoor()   { return ModSounds.VPO209_FIRE_INDOOR.get(); }
    @Override public SoundEvent getFireSoundClose()    { return ModSounds.VPO209_FIRE_CLOSE.get(); }
    @Override public SoundEvent getFireSoundMid()      { return ModSounds.VPO209_FIRE_MID.get(); }
    @Override public SoundEvent getFireSoundFar()      { return ModSounds.VPO209_FIRE_FAR.get(); }
    @Override public SoundEvent getFireSoundDistant()  { return ModSounds.VPO209_FIRE_DISTANT.get(); }
}
