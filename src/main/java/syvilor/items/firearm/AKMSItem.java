package syvilor.items.firearm;

import net.minecraft.world.item.Item;

/**
 * AKMS — an AKM variant that only differs in its handling values.
 */
public class AKMSItem extends AKMItem {

    /**
     * Only the handling stats differ. Magazine, ammo, sounds and renderer are all inherited from
     * AKMItem.
     */
    public AKMSItem(Properties properties) {
        super(properties);
    }

    // AKMS specific values
    @Override
    public float getErgonomics() {
        return 52.0F;
    }

    @Override
    public float getVerticalRecoil() {
        return 93.0F;
    }

    @Override
    public float getHorizontalRecoil() {
        return 228.0F;
    }

    @Override
    public float getAccuracyMOA() {
        return 2.3F;
    }

    @Override
    public float getEffectiveDistance() {
        return 400.0F;
    }
}
