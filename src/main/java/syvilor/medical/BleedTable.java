package syvilor.medical;

import net.minecraft.util.RandomSource;

/**
 * Bleed chances per hit and the HP that bleeding drains per bleed tick.
 */
public final class BleedTable {

    /** Light bleed chance per point of damage, e.g. 40 damage gives 40%. */
    private static final float LIGHT_CHANCE_PER_DAMAGE = 0.01f;
    private static final float LIGHT_CHANCE_MAX = 0.60f;
    /** Damage below this never starts a heavy bleed. */
    private static final float HEAVY_DAMAGE_THRESHOLD = 20.0f;
    /** Heavy bleed chance per point of damage above the threshold, e.g. 50 damage gives 15%. */
    private static final float HEAVY_CHANCE_PER_DAMAGE = 0.005f;
    private static final float HEAVY_CHANCE_MAX = 0.35f;

    /** HP lost per light-bleed tick (every 120 ticks) and per heavy-bleed tick (every 80 ticks). */
    private static final float LIGHT_BLEED_DAMAGE = 1.0f;
    private static final float HEAVY_BLEED_DAMAGE = 2.5f;

    private BleedTable() {}

    public static void maybeStartBleed(BodyPartHpData data, BodyPart part, float damage, RandomSource random,
                                       float lightBonus, float heavyBonus) {
        maybeStartBleed(data, part, damage, random, lightBonus, heavyBonus, 1.0f);
    }

    /**
     * Rolls a heavy bleed first and then a light one. The bonuses are the ammo's bleed modifiers
     * in percent (30 means 30% more likely); skillMultiplier scales both chances. A heavy bleed
     * replaces a light one; a light roll never downgrades a heavy bleed.
     */
    public static void maybeStartBleed(BodyPartHpData data, BodyPart part, float damage, RandomSource random,
                                       float lightBonus, float heavyBonus, float skillMultiplier) {
        if (damage <= 0) return;
        BleedLevel current = data.getBleedLevel(part);
        if (current == BleedLevel.HEAVY) return;

        float heavyChance = Math.min(HEAVY_CHANCE_MAX,
                Math.max(0.0f, damage - HEAVY_DAMAGE_THRESHOLD) * HEAVY_CHANCE_PER_DAMAGE);
        heavyChance *= Math.max(0.0f, 1.0f + heavyBonus / 100.0f) * skillMultiplier;
        if (random.nextFloat() < heavyChance) {
            data.setBleedLevel(part, BleedLevel.HEAVY);
            return;
        }
        if (current == BleedLevel.LIGHT) return;

        float lightChance = Math.min(LIGHT_CHANCE_MAX, damage * LIGHT_CHANCE_PER_DAMAGE);
        lightChance *= Math.max(0.0f, 1.0f + lightBonus / 100.0f) * skillMultiplier;
        if (random.nextFloat() < lightChance) {
            data.setBleedLevel(part, BleedLevel.LIGHT);
        }
    }

    /** Drains every lightly bleeding part once. Returns true if any HP was lost. */
    public static boolean tickLight(BodyPartHpData data) {
        return tick(data, BleedLevel.LIGHT, LIGHT_BLEED_DAMAGE);
    }

    /** Drains every heavily bleeding part once. Returns true if any HP was lost. */
    public static boolean tickHeavy(BodyPartHpData data) {
        return tick(data, BleedLevel.HEAVY, HEAVY_BLEED_DAMAGE);
    }

    private static boolean tick(BodyPartHpData data, BleedLevel level, float damage) {
        float before = data.totalHp();
        for (BodyPart part : BodyPart.values()) {
            // A bleeding part already at 0 HP passes its loss on to the others.
            if (data.getBleedLevel(part) == level) DamageOverflow.apply(data, part, damage);
        }
        return data.totalHp() < before;
    }
}
