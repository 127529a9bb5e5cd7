package syvilor.items.firearm;

import syvilor.items.ModItems;

import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;

/**
 * ADAR 2-15 assault rifle — an M4A1 variant in 5.56x45 with wooden
 * furniture and single fire only.
 *
 * Stats:
 *   ergonomics 62.5, vert recoil 80, horz 228, accuracy 2.2 MOA,
 *   effective distance 500 m, MV 976 m/s, fire modes: single only.
 */
public class ADAR215Item extends M4A1Item {

    public ADAR215Item(Properties properties) {
        super(properties);
    }

    @Override
    protected String defaultAmmoKey() {
        // Default round key for this rifle. It is kept as a string id, so it must match the
        // registered 5.56x45 M855 ammo key.
        return "syvilor:5_56x45_m855";
    }

    @Override
    public Map<String, Item> getDefaultMods() {
        // Map.of builds an immutable map and throws on duplicate keys, so each attachment slot
        // name may appear only once.
        return Map.of(
            "sight",     ModItems.COLT_A2_REAR_SIGHT.get(),
            "handguard", ModItems.ADAR_WOODEN_HANDGUARD.get(),
            "stock",     ModItems.ADAR_WOODEN_STOCK.get(),
            "barrel",    ModItems.MOLOT_ARMS_16_BARREL.get()
        );
    }

    @Override
    public float getErgonomics() { return 62.5f; }

    @Override
    public float getVerticalRecoil() { return 80f; }

    @Override
    public float getHorizontalRecoil() { return 228f; }

    @Override
    public float getAccuracyMOA() { return 2.2f; }

    @Override
    public float getEffectiveDistance() { return 500f; }

    @Override
    public float getMuzzleVelocity() { return 976f; }

    /**
     * The returned list is immutable, so callers cannot add modes to it.
     */
    @Override
    public List<FiringMode> getFiringModes() {
        // Single fire only.
        return List.of(FiringMode.SINGLE);
    }

    /**
     * Declared here rather than left to the inherited class.
     */
    @Override
    public WeaponClass getWeaponClass() { return WeaponClass.ASSAULT_RIFLE; }
}
