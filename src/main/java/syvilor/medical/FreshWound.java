package syvilor.medical;

import net.minecraft.util.RandomSource;

/**
 * A part whose heavy bleed was treated keeps a fresh wound for a while; strain (jumping,
 * sprinting) can reopen it as a light bleed.
 */
public final class FreshWound {

    private FreshWound() {}

    /**
     * Rolls {@code chance} once for every fresh, not bleeding part. Returns true if at least one
     * wound reopened, so the caller saves and syncs the data.
     */
    public static boolean rollStrainBleed(BodyPartHpData data, RandomSource random, float chance) {
        boolean reopened = false;
        for (BodyPart part : BodyPart.values()) {
            if (!data.hasFreshWound(part) || data.isBleeding(part)) continue;
            if (random.nextFloat() < chance) {
                // Starting the bleed also ends the fresh-wound timer.
                data.setBleedLevel(part, BleedLevel.LIGHT);
                reopened = true;
            }
        }
        return reopened;
    }
}
