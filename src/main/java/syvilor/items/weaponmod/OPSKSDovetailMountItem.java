package syvilor.items.weaponmod;

import java.util.List;

/**
 * Dovetail mount for the OP-SKS that carries an optic in its scope slot.
 */
public class OPSKSDovetailMountItem extends WeaponModItem {

    public OPSKSDovetailMountItem(Properties properties) {
        super(properties, "OP-SKS dovetail mount", "mount", 0.020f, 0.0f, "syvilor:op_sks");
    }

    /** The carried optic's slot. */
    @Override public List<String> getModSlots() { return List.of("scope"); }
}
