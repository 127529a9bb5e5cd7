/*
 * A 12-gauge shotgun built on the AKM firearm type, overriding only its stats, sounds, magazine,
 * parts and default stack. getDefaultInstance takes the parent's stack, fills its magazine with
 * getMaxMagazine copies of the buckshot key, marks it loaded and records the five-round magazine
 * item, so the default stack starts with a full, loaded magazine. getDefaultMods copies the
 * inherited defaults and installs a polymer handguard, which is one of the two handguards
 * hasRequiredParts accepts.
 */
package syvilor.items.firearm;

import syvilor.entity.ShellCasingEntity;
import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Saiga12KItem extends AKMItem {
    /**
     * Stored once per round in the magazine's round list, so a full default magazine holds five
     * copies of it.
     */
    private static final String DEFAULT_AMMO_KEY = "syvilor:12x70_buckshot";

    public Saiga12KItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // The bound comes from getMaxMagazine, so with 5 the list holds five identical keys, and
        // changing the capacity changes the default fill with it.
        for (int i = 0; i < getMaxMagazine(); i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        // The round list, loaded flag and magazine item are all set here, so the stack both holds
        // rounds and records which magazine item they came in.
        setMagazineRounds(stack, rounds);
        setMagazineLoaded(stack, true);
        setLoadedMagazineItem(stack, getMagazineItem());
        return stack;
    }

    @Override
    public int getMaxMagazine() {
        // Matches Saiga12Mag5Item.CAPACITY, the size of the magazine returned by getMagazineItem.
        return 5;
    }

    @Override
    public Item getMagazineItem() {
        return ModItems.SAIGA12_MAG_5.get();
    }

    @Override
    public List<FiringMode> getFiringModes() {
        return List.of(FiringMode.SINGLE);
    }

    @Override
    public int getCooldownTicks() {
        // Thirty ticks between shots is 1.5 seconds at the standard 20 ticks per second.
        return 30;
    }

    @Override
    public List<String> getModSlots() {
        return List.of("muzzle", "sight", "tactical", "handguard", "grip", "stock", "magazine", "ammo");
    }

    @Override
    public Map<String, Item> getDefaultMods() {
        // The inherited map is copied, so the parent's map is left unchanged; the LinkedHashMap
        // keeps the inherited order, and an existing handguard entry is replaced where it stands.
        Map<String, Item> defaults = new LinkedHashMap<>(super.getDefaultMods());
        defaults.put("handguard", ModItems.SOK_12_POLYMER_HANDGUARD.get());
        return defaults;
    }

    @Override
    public boolean hasRequiredParts(ItemStack stack) {
        // Only these two handguards pass; anything else installed makes this return false.
        ItemStack handguard = FirearmItem.installedHandguard(stack);
        return handguard.is(ModItems.SOK_12_POLYMER_HANDGUARD.get()) || handguard.is(ModItems.MTU002S_HANDGUARD.get());
    }

    @Override
    public float getBaseDamage() {
        return 50.0F;
    }

    @Override
    public double getAudibleRange() {
        return 1800.0;
    }

    @Override
    public SoundEvent getFireSound() {
        return ModSounds.SAIGA12_FIRE.get();
    }

    @Override
    public SoundEvent getFireSoundIndoor() {
        return ModSounds.SAIGA12_FIRE_INDOOR.get();
    }

    @Override
    public SoundEvent getFireSoundClose() {
        return ModSounds.SAIGA12_FIRE_CLOSE.get();
    }

    @Override
    public SoundEvent getFireSoundMid() {
        return ModSounds.SAIGA12_FIRE_MID.get();
    }

    @Override
    public SoundEvent getFireSoundFar() {
        return ModSounds.SAIGA12_FIRE_FAR.get();
    }

    @Override
    public SoundEvent getFireSoundDistant() {
        return ModSounds.SAIGA12_FIRE_DISTANT.get();
    }

    @Override
    public int getPelletCount() {
        // Each shot is made of eight pellets spread within the angle below.
        return 8;
    }

    @Override
    public float getPelletSpreadDegrees() {
        return 9.0F;
    }

    @Override
    public WeaponClass getWeaponClass() {
        return WeaponClass.SHOTGUN;
    }

    @Override
    public ShellCasingEntity.CasingType getCasingType() {
        return ShellCasingEntity.CasingType.SHOTGUN_12G;
    }

    @Override
    public String getCaliber() {
        // Same text as Saiga12Mag5Item.getCaliber.
        return "12x70mm";
    }

    @Override
    public float getErgonomics() {
        return 61.0F;
    }

    @Override
    public float getVerticalRecoil() {
        return 226.0F;
    }

    @Override
    public float getHorizontalRecoil() {
        return 400.0F;
    }

    @Override
    public float getAccuracyMOA() {
        return 20.63F;
    }

    @Override
    public float getEffectiveDistance() {
        return 70.0F;
    }

    @Override
    public float getMuzzleVelocity() {
        return 426.0F;
    }
}
