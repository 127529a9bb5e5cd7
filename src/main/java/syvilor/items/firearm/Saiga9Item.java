/*
 * Specialises the AKM item into a single-fire 9x19mm weapon. It swaps the magazine item and
 * capacity, the weapon class, the caliber, the casing type and all six fire sounds, and inherits
 * the rest from AKMItem.
 */
package syvilor.items.firearm;

import syvilor.entity.ShellCasingEntity;
import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;

/**
 * Semi-automatic 9x19mm carbine on the AKM base, fed from the Vityaz magazine. AKMItemModel and
 * the AKM renderer draw it with its own model.
 */
public class Saiga9Item extends AKMItem {

    public Saiga9Item(Properties properties) {
        super(properties);
    }

    @Override public Item getMagazineItem() { return ModItems.VITYAZ_MAG_30.get(); }
    /**
     * Reads the magazine class's public constant, so the weapon and the Vityaz magazine agree on
     * 30 rounds.
     */
    @Override public int getMaxMagazine() { return VityazMag30Item.VITYAZ_CAPACITY; }

    /**
     * Only SINGLE is offered, so there is no other mode to switch to; VityazItem adds AUTO to this
     * list.
     */
    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE); }
    @Override public WeaponClass getWeaponClass() { return WeaponClass.SMG; }
    @Override public String getCaliber() { return "9x19mm"; }
    @Override public ShellCasingEntity.CasingType getCasingType() { return ShellCasingEntity.CasingType.PISTOL_9X19; }

    /**
     * Each getter resolves its registered sound through get() at call time, so the sound registry
     * must be filled before any of them runs.
     */
    @Override public SoundEvent getFireSound()         { return ModSounds.SAIGA9_FIRE.get(); }
    @Override public SoundEvent getFireSoundIndoor()   { return ModSounds.SAIGA9_FIRE_INDOOR.get(); }
    @Override public SoundEvent getFireSoundClose()    { return ModSounds.SAIGA9_FIRE_CLOSE.get(); }
    @Override public SoundEvent getFireSoundMid()      { return ModSounds.SAIGA9_FIRE_MID.get(); }
    @Override public SoundEvent getFireSoundFar()      { return ModSounds.SAIGA9_FIRE_FAR.get(); }
    @Override public SoundEvent getFireSoundDistant()  { return ModSounds.SAIGA9_FIRE_DISTANT.get(); }
}
