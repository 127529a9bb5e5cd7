/*
 * Works out the trade level a player has with one trader as the lower of two levels: one from the
 * player's overall XP level against the trader's levelReq table, and one from the player's
 * reputation with that trader, each capped at the trader's maxLevel. An unknown trader gives 1 and
 * a creative bypass gives maxLevel.
 */
package syvilor.trade;

import syvilor.attachments.ModAttachments;
import syvilor.gui.trade.TraderData;
import syvilor.reputation.ReputationData;
import syvilor.util.CreativeBypass;

import net.minecraft.server.level.ServerPlayer;

/**
 * ความภักดีต่อ trader - ปลดล็อกจากสองทาง (เลเวล XP ของผู้เล่น และ reputation ต่อ trader ตัวนั้น)
 * โดยใช้ค่าที่ต่ำกว่า. ค่าทั้งสองมาจาก attachments ของผู้เล่นฝั่งเซิร์ฟ.
 */
public final class TraderLoyalty {
    private TraderLoyalty() {}

    /** เลเวลจริงของผู้เล่นต่อ trader นี้ (1..maxLevel) = min(จาก XP, จาก rep ต่อ trader นี้) */
    public static int levelFor(ServerPlayer player, String traderId) {
        TraderData.Trader trader = null;
        for (TraderData.Trader t : TraderData.getAll()) {
            if (t.id().equals(traderId)) { trader = t; break; }
        }
        if (trader == null) return 1;
        int maxLevel = trader.maxLevel();
        // Creative bypass - ได้เลเวลสูงสุดของ trader ทันที
        if (CreativeBypass.unlocked(player)) return maxLevel;

        ReputationData repData = player.getData(ModAttachments.REPUTATION.get());
        int playerLevel = repData != null ? ReputationData.calculateLevel(repData.getXp()) : 1;
        int[] levelReq = trader.levelReq();
        int levelFromXp = 1;
        // levelReq[i] is the player level needed for trader level i+2, and the loop stops at the
        // first unmet entry. For example, with levelReq {5,10,20}, maxLevel 4 and player level 12,
        // 5 and 10 are met and 20 is not, so the result is 3.
        for (int i = 0; i < levelReq.length && i < maxLevel - 1; i++) {
            if (playerLevel >= levelReq[i]) levelFromXp = i + 2; else break;
        }
        levelFromXp = Math.min(levelFromXp, maxLevel);

        TraderReputationData traderRep = player.getData(ModAttachments.TRADER_REPUTATION.get());
        // A player without the attachment counts as 0 reputation.
        float rep = traderRep != null ? traderRep.getReputation(traderId) : 0.0f;
        int levelFromRep = Math.min(TraderReputationData.levelFromRep(rep, trader.repReq()), maxLevel);

        return Math.min(levelFromXp, levelFromRep);
    }
}
