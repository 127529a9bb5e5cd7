/*
 * Turns a hit's damage into a fracture chance, using a per-point rate and a cap for each of three
 * hit kinds, then rolls it once through a shared check that turns away head and torso. Gun and
 * explosion rolls multiply the capped chance by a skill factor.
 */
package syvilor.medical;

import net.minecraft.util.RandomSource;

/**
 * Fracture rolls for hits on arms and legs. Head and torso never fracture.
 */
public final class FractureChance {

    /** Gun hit: chance per point of damage, raised by penetration (e.g. 40 damage, pen 30 gives 26%). */
    private static final float GUN_CHANCE_PER_DAMAGE = 0.005f;
    private static final float GUN_CHANCE_MAX = 0.50f;
    /** Melee hit: 0.4% per point of damage. */
    private static final float MELEE_CHANCE_PER_DAMAGE = 0.004f;
    private static final float MELEE_CHANCE_MAX = 0.30f;
    /** Explosion: 1% per point of damage. */
    private static final float EXPLOSION_CHANCE_PER_DAMAGE = 0.01f;
    private static final float EXPLOSION_CHANCE_MAX = 0.70f;

    private FractureChance() {}

    public static boolean isFracturable(BodyPart part) {
        return part == BodyPart.LEFT_ARM || part == BodyPart.RIGHT_ARM
                || part == BodyPart.LEFT_LEG || part == BodyPart.RIGHT_LEG;
    }

    /**
     * Same gun roll with a skill factor of 1.
     */
    public static boolean rollGunFracture(BodyPart part, float damage, float penetration, RandomSource random) {
        return rollGunFracture(part, damage, penetration, random, 1.0f);
    }

    public static boolean rollGunFracture(BodyPart part, float damage, float penetration, RandomSource random,
                                          float skillMultiplier) {
        // Negative penetration counts as 0. The cap applies before skillMultiplier, so a factor
        // above 1 can go past 50%, e.g. 0.5 × 1.2 = 0.6.
        float chance = Math.min(GUN_CHANCE_MAX,
                damage * GUN_CHANCE_PER_DAMAGE * (1.0f + Math.max(0.0f, penetration) / 100.0f));
        return roll(part, chance * skillMultiplier, random);
    }

    public static boolean rollMeleeFracture(BodyPart part, float damage, RandomSource random) {
        // Melee has no skill factor; 75 damage reaches the 30% cap.
        return roll(part, Math.min(MELEE_CHANCE_MAX, damage * MELEE_CHANCE_PER_DAMAGE), random);
    }

    public static boolean rollExplosionFracture(BodyPart part, float damage, RandomSource random,
                                                float skillMultiplier) {
        return roll(part, Math.min(EXPLOSION_CHANCE_MAX, damage * EXPLOSION_CHANCE_PER_DAMAGE) * skillMultiplier, random);
    }

    private static boolean roll(BodyPart part, float chance, RandomSource random) {
        // Returns before drawing a random number when the part is not a limb or the chance is
        // zero. Since nextFloat lies in [0, 1), a chance of 1 or more always fractures.
        if (!isFracturable(part) || chance <= 0) return false;
        return random.nextFloat() < chance;
    }
}
