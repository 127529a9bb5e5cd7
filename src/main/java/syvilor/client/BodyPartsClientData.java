package syvilor.client;

import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;

/**
 * Client-side copy of the local player's body parts: hp and max hp per part (in BodyPart order)
 * and the condition bitmasks, one bit per part ordinal. Parts start at full hp with no conditions.
 */
public class BodyPartsClientData {

    private static float[] hp = defaults();
    private static float[] maxHp = defaults();
    private static int fractureMask = 0;
    private static int lightBleedMask = 0;
    private static int heavyBleedMask = 0;
    private static int freshWoundMask = 0;

    private static float[] defaults() {
        BodyPart[] parts = BodyPart.values();
        float[] values = new float[parts.length];
        for (BodyPart part : parts) values[part.ordinal()] = part.maxHp;
        return values;
    }

    public static void update(float[] newHp, float[] newMaxHp, int fractures, int lightBleeds,
                              int heavyBleeds, int freshWounds) {
        hp = newHp;
        maxHp = newMaxHp;
        fractureMask = fractures;
        lightBleedMask = lightBleeds;
        heavyBleedMask = heavyBleeds;
        freshWoundMask = freshWounds;
    }

    /** A part the last sync did not cover reads as its default max hp. */
    public static float get(BodyPart part) {
        return part.ordinal() < hp.length ? hp[part.ordinal()] : part.maxHp;
    }

    public static float getMax(BodyPart part) {
        return part.ordinal() < maxHp.length ? maxHp[part.ordinal()] : part.maxHp;
    }

    public static boolean isFractured(BodyPart part) {
        return (fractureMask & (1 << part.ordinal())) != 0;
    }

    /** Heavy wins over light when both bits are set. */
    public static BleedLevel getBleedLevel(BodyPart part) {
        int bit = 1 << part.ordinal();
        if ((heavyBleedMask & bit) != 0) return BleedLevel.HEAVY;
        if ((lightBleedMask & bit) != 0) return BleedLevel.LIGHT;
        return BleedLevel.NONE;
    }

    public static boolean hasFreshWound(BodyPart part) {
        return (freshWoundMask & (1 << part.ordinal())) != 0;
    }
}
