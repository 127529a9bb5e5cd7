package syvilor.items.weaponmod;

import java.util.List;

/**
 * Side mount for the Mosin that carries an optic in its scope slot.
 */
public class MosinKochetovMountItem extends WeaponModItem {

    public MosinKochetovMountItem(Properties properties) {
        super(properties, "Mosin Kochetov mount", "mount", 0.020f, 0.0f, "syvilor:mosin");
    }

    /** The carried optic's slot. */
    @Override public List<String> getModSlots() { return List.of("scope"); }
}
