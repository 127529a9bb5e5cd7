package syvilor.skill;

import syvilor.event.RaidGameplayEvents;

import net.minecraft.server.level.ServerPlayer;

/**
 * Mag Drills: XP-only hook. XP is awarded only while the player is in a raid dimension.
 */
public final class MagDrills {
    private MagDrills() {
    }

    /**
     * Each check is worth a flat 1 XP.
     */
    public static void awardCheck(ServerPlayer player) {
        award(player, 1);
    }

    public static void awardRounds(ServerPlayer player, int rounds) {
        // Zero or negative round counts award nothing.
        if (rounds <= 0) {
            return;
        }
        award(player, rounds);
    }

    private static void award(ServerPlayer player, int xp) {
        // Null players, non-positive amounts and players outside a raid dimension get no XP.
        if (player == null || xp <= 0 || !RaidGameplayEvents.isRaidDimension(player.level())) {
            return;
        }
        SkillManager.award(player, Skill.MAG_DRILLS, xp);
    }
}
