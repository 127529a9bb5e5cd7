package syvilor.util;

/**
 * Weapon-handling multipliers for hurt arms. A destroyed arm (0 HP) outweighs a fracture, and no
 * injury gives 1.
 */
public final class ArmPenaltyUtil {

    private ArmPenaltyUtil() {}

    /** Aim-down-sights speed from the left (support) arm: lower is slower. */
    public static float adsSpeedMultiplier(boolean leftArmDestroyed, boolean leftArmFractured) {
        if (leftArmDestroyed) return 0.60f;
        if (leftArmFractured) return 0.80f;
        return 1.0f;
    }

    /** Recoil from the right (trigger) arm. */
    public static float recoilMultiplier(boolean rightArmDestroyed, boolean rightArmFractured) {
        if (rightArmDestroyed) return 1.50f;
        if (rightArmFractured) return 1.25f;
        return 1.0f;
    }

    /** Spread (MOA) from the right arm. */
    public static float accuracyMoaMultiplier(boolean rightArmDestroyed, boolean rightArmFractured) {
        if (rightArmDestroyed) return 1.50f;
        if (rightArmFractured) return 1.25f;
        return 1.0f;
    }

    /**
     * Weapon sway adds up over both arms: +0.5 for each destroyed arm, otherwise +0.25 for each
     * fractured one. Both arms destroyed give 2.
     */
    public static float swayMultiplier(boolean leftArmDestroyed, boolean rightArmDestroyed,
                                       boolean leftArmFractured, boolean rightArmFractured) {
        return 1.0f + armSway(leftArmDestroyed, leftArmFractured) + armSway(rightArmDestroyed, rightArmFractured);
    }

    private static float armSway(boolean destroyed, boolean fractured) {
        if (destroyed) return 0.5f;
        if (fractured) return 0.25f;
        return 0f;
    }
}
