package syvilor.items.weaponmod;

import java.util.List;

/**
 * Ring mount for the Mosin that carries the PU scope in its scope slot.
 */
public class PUScopeRingMountItem extends WeaponModItem {

    public PUScopeRingMountItem(Properties properties) {
        super(properties, "PU scope ring mount", "mount", 0.020f, 0.0f, "syvilor:mosin");
    }

    /** The carried optic's slot. */
    @Override public List<String> getModSlots() { return List.of("scope"); }
}
