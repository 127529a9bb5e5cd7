package syvilor.trade;

import syvilor.reputation.ReputationData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-trader reputation (loyalty), keyed by trader id. Trading adds reputation in the same steps
 * as the shared reputation ({@link ReputationData}): every 50,000 RUB or 300 USD of trade with a
 * trader adds 0.01 to that trader's reputation; the remainder is carried.
 */
public class TraderReputationData {

    /**
     * Reputation each trader needs for loyalty levels 2, 3 and 4 (see {@link #levelFromRep}).
     */
    public static final float[] REP_PRAPOR = {0.20f, 0.35f, 0.50f};
    public static final float[] REP_THERAPIST = {0.20f, 0.35f, 0.50f};
    public static final float[] REP_SKIER = {0.15f, 0.30f, 0.45f};
    public static final float[] REP_PEACEKEEPER = {0.20f, 0.35f, 0.50f};
    public static final float[] REP_MECHANIC = {0.20f, 0.35f, 0.50f};
    public static final float[] REP_RAGMAN = {0.15f, 0.30f, 0.45f};
    public static final float[] REP_JAEGER = {0.20f, 0.35f, 0.50f};

    private final Map<String, Float> reputation = new HashMap<>();
    private final Map<String, Long> tradeRubles = new HashMap<>();
    private final Map<String, Long> tradeUsd = new HashMap<>();

    /**
     * Loyalty level from reputation: 1, plus one for each requirement met in order. repReq[i] is
     * the reputation for level i + 2, so {0.2, 0.35, 0.5} with 0.4 gives 3.
     */
    public static int levelFromRep(float rep, float[] repReq) {
        int level = 1;
        if (repReq == null) return level;
        for (int i = 0; i < repReq.length; i++) {
            if (rep >= repReq[i]) level = i + 2;
            else break;
        }
        return level;
    }

    public float getReputation(String traderId) {
        return reputation.getOrDefault(traderId, 0.0f);
    }

    public void addReputation(String traderId, float amount) {
        reputation.put(traderId, getReputation(traderId) + amount);
    }

    /** Adds trade value in roubles; returns the number of whole steps turned into reputation. */
    public int addTradeRublesTowardReputation(String traderId, long roubles) {
        return addTowardReputation(tradeRubles, traderId, roubles, ReputationData.TRADE_REPUTATION_STEP_RUBLES);
    }

    /** Adds trade value in dollars; returns the number of whole steps turned into reputation. */
    public int addTradeUsdTowardReputation(String traderId, long usd) {
        return addTowardReputation(tradeUsd, traderId, usd, ReputationData.TRADE_REPUTATION_STEP_USD);
    }

    private int addTowardReputation(Map<String, Long> progress, String traderId, long amount, long step) {
        if (amount <= 0L) return 0;
        long total = progress.getOrDefault(traderId, 0L) + amount;
        int steps = (int) (total / step);
        progress.put(traderId, total % step);
        if (steps > 0) addReputation(traderId, steps * ReputationData.TRADE_REPUTATION_PER_STEP);
        return steps;
    }

    /** A copy of every trader's reputation. */
    public Map<String, Float> getAll() {
        return new HashMap<>(reputation);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        CompoundTag rep = new CompoundTag();
        reputation.forEach(rep::putFloat);
        tag.put("reputation", rep);
        CompoundTag rub = new CompoundTag();
        tradeRubles.forEach(rub::putLong);
        tag.put("tradeRubles", rub);
        CompoundTag usd = new CompoundTag();
        tradeUsd.forEach(usd::putLong);
        tag.put("tradeUsd", usd);
        return tag;
    }

    public void load(CompoundTag tag) {
        reputation.clear();
        tradeRubles.clear();
        tradeUsd.clear();
        CompoundTag rep = tag.getCompound("reputation");
        for (String key : rep.getAllKeys()) reputation.put(key, rep.getFloat(key));
        CompoundTag rub = tag.getCompound("tradeRubles");
        for (String key : rub.getAllKeys()) tradeRubles.put(key, rub.getLong(key));
        CompoundTag usd = tag.getCompound("tradeUsd");
        for (String key : usd.getAllKeys()) tradeUsd.put(key, usd.getLong(key));
    }
}
