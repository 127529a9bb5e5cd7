package syvilor.items.firearm;

import net.minecraft.world.item.Item;

/**
 * AK-105 — short AK-74M variant. Caliber, ammo and magazine are
 * inherited from {@link AK74MItem}.
 *
 * Stats:
 *   ergonomics 63.6, vert recoil 72, horz 201, accuracy 2.06 MOA,
 *   effective distance 650 m, MV 906 m/s, cooldown 2 t.
 */
public class AK105Item extends AK74MItem {

    /**
     * No ammo or magazine overrides, so the default instance loads 5.45x39 PS into the AK-74 6L23
     * magazine.
     */
    public AK105Item(Properties properties) {
        super(properties);
    }

    @Override
    public float getErgonomics() { return 63.6f; }

    @Override
    public float getVerticalRecoil() { return 72f; }

    @Override
    public float getHorizontalRecoil() { return 201f; }

    @Override
    public float getAccuracyMOA() { return 2.06f; }

    @Override
    public float getEffectiveDistance() { return 650f; }

    /**
     * Only the muzzle velocity and handling stats differ from AK74MItem.
     */
    @Override
    public float getMuzzleVelocity() { return 906f; }

    @Override
    public int getCooldownTicks() { return 2; }
}
