package syvilor.items.weaponmod;

import java.util.List;

/**
 * PU 3.5x riflescope, fitted on the PU scope ring mount.
 */
public class PUScopeItem extends WeaponModItem {
    public static final List<Integer> ZEROING_DISTANCES = List.of(100, 200, 300, 400, 500);
    public static final float MAGNIFICATION = 3.5f;

    public PUScopeItem(Properties properties) {
        super(properties, "PU 3.5x riflescope", "scope", 0.400f, -2.0f, "syvilor:pu_scope_ring_mount");
    }

    public float getMagnification() {
        return MAGNIFICATION;
    }

    /** The zeroing distances joined with commas, as EOTechXPS32Item shows its own. */
    public static String zeroingText() {
        StringBuilder text = new StringBuilder();
        for (int distance : ZEROING_DISTANCES) {
            if (!text.isEmpty()) {
                text.append(", ");
            }
            text.append(distance);
        }
        return text.toString();
    }
}
