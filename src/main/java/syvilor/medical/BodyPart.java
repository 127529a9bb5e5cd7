package syvilor.medical;

import net.minecraft.util.RandomSource;

/**
 * Body regions with their default max HP. The order is shared by both sides: parts are sent and
 * stored by ordinal and BodyPartHpData keeps one mask bit per ordinal.
 */
public enum BodyPart {
    HEAD(35.0f, 1.0f),
    THORAX(80.0f, 1.0f),
    STOMACH(70.0f, 1.0f),
    LEFT_ARM(60.0f, 0.7f),
    RIGHT_ARM(60.0f, 0.7f),
    LEFT_LEG(60.0f, 0.7f),
    RIGHT_LEG(60.0f, 0.7f);

    public final float maxHp;
    /** Share of a hit's damage that this region takes as HP loss; limbs take less. */
    private final float damageScale;

    BodyPart(float maxHp, float damageScale) {
        this.maxHp = maxHp;
        this.damageScale = damageScale;
    }

    public float scaleIncomingDamage(float damage) {
        return damage * damageScale;
    }

    /** A uniformly random part other than {@code part}, e.g. where a fragment lands. */
    public static BodyPart randomOther(BodyPart part, RandomSource random) {
        BodyPart[] parts = values();
        int index = random.nextInt(parts.length - 1);
        // Skips over the excluded part, so every other part has the same chance.
        if (index >= part.ordinal()) index++;
        return parts[index];
    }
}
