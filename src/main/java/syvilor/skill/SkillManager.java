package syvilor.skill;

import syvilor.attachments.ModAttachments;
import syvilor.hideout.HideoutSkillBoost;
import syvilor.network.skill.SkillLevelUpPacket;
import syvilor.network.skill.SyncSkillsPacket;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side XP awarding API. Applies hideout boosts, sends level-up
 * notifications and syncs skill state to the client.
 */
public final class SkillManager {
    private SkillManager() {}

    /**
     * Returns the attachment object itself; award and awardLevels change it and then write it back
     * with setData.
     */
    public static SkillData get(ServerPlayer player) {
        return player.getData(ModAttachments.SKILLS.get());
    }

    /** Award [amount] base XP to [skill], applying hideout XP boosts. Fires
     *  a level-up packet to the player if they crossed one or more
     *  thresholds. No-op if amount <= 0. The hideout multiplier never zeroes a
     *  real award — it clamps to a floor of 1 XP. */
    public static void award(ServerPlayer player, Skill skill, int amount) {
        if (amount <= 0) return;
        // Hideout boost for the skill's category.
        // Clamps to ≥1 for any non-zero base amount.
        float mult = HideoutSkillBoost.multiplierFor(player, skill.category);
        // Math.ceil already gives 1 for any positive product, and the max also stops a zero or
        // negative multiplier from cancelling the award. Example: 5 XP at 1.25 gives ceil(6.25) =
        // 7.
        if (mult != 1.0f) amount = Math.max(1, (int) Math.ceil(amount * mult));
        SkillData data = get(player);
        int levelsGained = data.addXp(skill, amount);
        // Write the updated data back to the attachment.
        player.setData(ModAttachments.SKILLS.get(), data);
        // Sync goes out on every award, before the level-up packet, so the client already holds
        // the new level when the notification arrives.
        sync(player);
        if (levelsGained > 0) {
            PacketDistributor.sendToPlayer(player,
                    new SkillLevelUpPacket(skill, data.getLevel(skill)));
        }
    }

    /** Award XP equivalent to [levels] skill levels. Returns the number of
     *  levels actually gained. */
    public static int awardLevels(ServerPlayer player, Skill skill, int levels) {
        if (levels <= 0) return 0;
        SkillData data = get(player);
        int before = data.getLevel(skill);
        int xp = data.xpToGainLevels(skill, levels);
        if (xp <= 0) return 0;
        // Unlike award, no hideout multiplier is applied here, so the XP lands exactly as computed
        // for the requested level count.
        data.addXp(skill, xp);
        player.setData(ModAttachments.SKILLS.get(), data);
        sync(player);
        // Counted from the level change, not from addXp's return value.
        int gained = data.getLevel(skill) - before;
        if (gained > 0) {
            PacketDistributor.sendToPlayer(player,
                    new SkillLevelUpPacket(skill, data.getLevel(skill)));
        }
        return gained;
    }

    /** Returns the player's current bonus for [skill]. */
    public static float bonus(ServerPlayer player, Skill skill) {
        return get(player).getBonus(skill);
    }

    public static float reduction(ServerPlayer player, Skill skill) {
        return get(player).reductionMultiplier(skill);
    }

    public static float gain(ServerPlayer player, Skill skill) {
        return get(player).gainMultiplier(skill);
    }

    /** Send the current skill state to the player's client. */
    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, SyncSkillsPacket.of(get(player)));
    }
}
