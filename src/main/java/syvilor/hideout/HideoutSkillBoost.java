/*
 * Turns a player's hideout attachment into a skill-experience multiplier. A null player, category
 * or attachment gives 1.0, and only Physical with Air Filtering built adds a bonus.
 */
package syvilor.hideout;

import syvilor.attachments.ModAttachments;
import syvilor.skill.SkillCategory;

import net.minecraft.server.level.ServerPlayer;

/**
 * Applies "group of skills leveling boost" module effects.
 */
public final class HideoutSkillBoost {
    private static final float AIR_FILTERING_PHYSICAL = 0.40f;

    private HideoutSkillBoost() {}

    /** Total multiplier (1.0 = no bonus) for gaining [category] skill experience. */
    public static float multiplierFor(ServerPlayer player, SkillCategory category) {
        if (player == null || category == null) return 1.0f;
        HideoutData hideout = player.getData(ModAttachments.HIDEOUT.get());
        if (hideout == null) return 1.0f;

        float bonus = 0.0f;
        // Level 1 is Air Filtering's only level, so Physical becomes 1.0 + 0.40 = 1.4 while other
        // categories stay at 1.0.
        if (category == SkillCategory.PHYSICAL
                && hideout.getModuleLevel(HideoutModuleType.AIR_FILTERING) >= 1) {
            bonus += AIR_FILTERING_PHYSICAL;
        }
        return 1.0f + bonus;
    }
}
