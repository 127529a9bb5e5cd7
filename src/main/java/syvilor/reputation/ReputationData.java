/*
 * Holds one player's progression state: XP with level lookup, reputation with trade-driven gains
 * and offer-slot tiers, a rolling raid-outcome history, fixed achievement counters and a free-form
 * stat map, plus NBT save and load. XP enters through addXp, which also adds to raidEarnedXp.
 * applyEndOfRaidMultiplier then rescales only that per-raid share, so resetRaidEarnedXp has to run
 * before a raid for the multiplier to cover just that raid. Static helpers turn totals into levels
 * and offer slots using XP_TABLE and the threshold arrays. save and load use the same key names,
 * and the overridden getters serve AchievementStats.
 */
package syvilor.reputation;

import syvilor.achievement.AchievementStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * Data class pentru reputation, level și XP
 *
 * Level cap la 79
 */
public class ReputationData implements AchievementStats {

    // ─────────────────────────────────────────────────
    //  XP & REPUTATION
    // ─────────────────────────────────────────────────

    private int   xp         = 0;
    /**
     * Grows with every positive addXp, is replaced by the scaled value in applyEndOfRaidMultiplier
     * and only returns to 0 through resetRaidEarnedXp; it is not among the keys written by save.
     */
    private int   raidEarnedXp = 0;   // XP câștigat în raidul curent
    private float reputation = 0.0f;
    /**
     * Roubles sold that have not yet filled a whole TRADE_REPUTATION_STEP_RUBLES; after each add
     * it stays below the step size.
     */
    private long  tradeRublesTowardReputation = 0L;
    /**
     * USD remainder below one TRADE_REPUTATION_STEP_USD, kept the same way as the rouble
     * remainder.
     */
    private long  tradeUsdTowardReputation = 0L;

    // ─────────────────────────────────────────────────
    //  STATISTICI PENTRU ACHIEVEMENTS
    // ─────────────────────────────────────────────────

    private int  raidCount         = 0;
    private int  raidSurvivedCount = 0;
    private int  raidLeftCount     = 0;
    private int  killsCount        = 0;
    private int  playTimeSeconds   = 0;

    // ── Avansare achievements ─────────────────────────
    private long rublesFound        = 0;   // total roubles colectate (toate raidurile)
    private int  itemsLooted        = 0;   // nr. obiecte luate din containere/corpuri
    private int  containersSearched = 0;   // nr. containere percheziționate

    // ── Medical achievements ──────────────────────────
    private int hpHealed        = 0;   // total HP vindecat
    private int limbsLost       = 0;   // membre pierdute
    private int fractures       = 0;   // fracturi suferite
    private int ammoUsed        = 0;   // proiectile trase cu arma in mana
    private int hitsCount       = 0;   // hituri date pe entitati vii
    private int damageDealtToBody     = 0;  // damage dat corpului tintei
    private int damageAbsorbedByArmor = 0;  // damage blocat de armura jucatorului
    /**
     * Outcome codes in insertion order, oldest first; every writer trims it to the last
     * RAID_HISTORY_MAX entries.
     */
    private final ArrayList<Integer> raidHistory = new ArrayList<>();

    /**
     * Open-ended counters keyed by StatKeys strings; a key that was never written reads as 0
     * through stat.
     */
    private final Map<String, Long> stats = new HashMap<>();

    // ─────────────────────────────────────────────────
    //  LEVEL CAP CALIBRATION - SCALED UP TO 79
    // ─────────────────────────────────────────────────

    public static final int MAX_LEVEL = 79;

    /**
     * Indexed by level, each value is the cumulative XP needed to reach that level; entries 0 and
     * 1 are both 0 and the last index is MAX_LEVEL, so the table has MAX_LEVEL + 1 entries and
     * must stay ascending for the binary search in calculateLevel.
     */
    private static final int[] XP_TABLE = {
        0, 0,
        1000, 4017, 8432, 14256, 21477, 30023, 39936,
        51204, 63723, 77563, 93279, 115302, 143253,
        177337, 217885, 264432, 316851, 374400, 437465,
        505161, 577978, 656347, 741150, 836066, 944133,
        1066259, 1199423, 1343743, 1499338, 1666320, 1846664,
        2043349, 2258436, 2492126, 2750217, 3032022, 3337766,
        3663831, 4010401, 4377662, 4765799, 5182399, 5627732,
        6102063, 6630287, 7189442, 7779792, 8401607, 9055144,
        9740666, 10458431, 11219666, 12024744, 12874041, 13767918,
        14706741, 15690872, 16720667, 17816442, 19041492, 20360945,
        21792266, 23350443, 25098462, 27100775, 29581231, 33028574,
        37953544, 44260543, 51901513, 60887711, 71228846, 82933459,
        96009180, 110462910, 126300949, 144924572, 172016256
    };

    /**
     * Fixed size of one step once MAX_LEVEL is reached; calculateXpForNext returns it for any
     * level at or above the cap.
     */
    private static final int XP_LAST_LEVEL = 27_091_684;  // XP pentru fiecare level după 79

    // ── Medical XP rewards ────────────────────────────
    public static final int XP_FRACTURE_FIX          = 30;   // splinting unei fracturi
    public static final int XP_LIGHT_BLEED_FIX        = 25;   // tratare light bleeding
    public static final int XP_HEALING_PER_HP         = 1;    // XP pe fiecare HP vindecat
    public static final int XP_FOOD_PER_ENERGY        = 1;    // XP pe fiecare punct energie
    public static final int XP_DRINK_PER_HYDRATION    = 1;    // XP pe fiecare punct hidratare

    // ── Survival XP rewards ───────────────────────────
    /** XP câștigat la extract/survived. */
    public static final int XP_ESCAPE              = 300;
    public static final int XP_ESCAPE_RUN_THROUGH  = 200;
    public static final int XP_EXPLORATION_BONUS   = 100;
    public static final int XP_DOOR_BREACH         = 20;
    public static final int XP_DOOR_UNLOCK         = 30;

    // ── Looting XP ───────────────────────────────────
    // Cap 200 per tip
    public static final int XP_LOOT_SEARCH_MIN    = 1;     // XP minim per container
    public static final int XP_LOOT_SEARCH_MAX    = 200;   // cap per container
    public static final int XP_LOOT_ITEM_MIN      = 1;     // XP minim per item_found
    public static final int XP_LOOT_ITEM_MAX      = 200;   // cap per item

    // ── Kill XP ──
    public static final int XP_KILL_PMC           = 120;
    public static final int XP_KILL_SCAV          = 55;
    public static final int XP_KILL_BOSS          = 1100;

    // ── Bonusuri XP ───────────────────────────────────
    public static final float HEADSHOT_MULT_PMC    = 1.2f;
    public static final float HEADSHOT_MULT_SCAV   = 1.1f;
    public static final int   LONGSHOT_XP          = 100;
    public static final double LONGSHOT_MIN_DISTANCE = 50.0;

    // ── Multiplicator XP per damage greu dat ─────────
    public static final int HEAVY_DAMAGE_XP_MULTIPLIER = 50;

    // ── Multiplicatoare XP post-raid ──────────────────
    public static final float MULT_SURVIVED        = 1.50f;
    public static final float MULT_KIA             = 0.75f;
    public static final float MULT_MIA             = 0.75f;
    public static final float MULT_RUN_THROUGH     = 0.50f;
    public static final float MULT_LEFT            = 0.00f;

    // ── Reputation ────────────────────────────────────
    public static final float REP_SURVIVE          = 0.05f;
    public static final float REP_KIA              = 0.0f;
    public static final float REP_MIA              = 0.0f;
    public static final float REP_PER_RUBLE_SOLD   = 0.0000002f;
    public static final int   TRADE_REPUTATION_STEP_RUBLES = 50_000;
    public static final int   TRADE_REPUTATION_STEP_USD = 300;
    public static final float TRADE_REPUTATION_PER_STEP = 0.01f;

    /**
     * Parallel to OFFER_SLOTS by index and ascending; entry 0 is negative infinity, so any non-NaN
     * reputation gets at least the first slot count.
     */
    private static final float[] OFFER_SLOT_REPUTATION_THRESHOLDS = {
        Float.NEGATIVE_INFINITY,
        -9.99f, -1.99f, 0.20f, 7.00f, 30.00f, 60.00f,
        150.00f, 200.00f, 250.00f, 500.00f, 750.00f, 1000.00f
    };

    /**
     * Slot count granted once the threshold at the same index is met; both arrays have 13 entries
     * and must keep equal lengths.
     */
    private static final int[] OFFER_SLOTS = {1,2,3,4,5,6,7,8,9,10,11,12,15};

    // ─────────────────────────────────────────────────
    //  RAID HISTORY
    // ─────────────────────────────────────────────────

    public static final int RAID_HISTORY_MAX         = 10;
    /**
     * Codes stored in raidHistory; only the RAID_HISTORY_MAX bound is enforced, so any int value
     * is accepted.
     */
    public static final int OUTCOME_SURVIVED         = 1;
    public static final int OUTCOME_RUN_THROUGH      = 2;
    public static final int OUTCOME_KIA              = 3;
    public static final int OUTCOME_MIA              = 4;
    public static final int OUTCOME_LEFT             = 5;

    // ─────────────────────────────────────────────────
    //  CONSTRUCTORS
    // ─────────────────────────────────────────────────

    public ReputationData() {}

    /**
     * Sets only XP and reputation; every counter, the history and the stat map start empty or
     * zero.
     */
    public ReputationData(int xp, float reputation) {
        this.xp         = xp;
        this.reputation = reputation;
    }

    public ReputationData(int xp, float reputation,
                          int raidCount, int raidSurvivedCount,
                          int raidLeftCount, int killsCount,
                          int playTimeSeconds) {
        this.xp                 = xp;
        this.reputation         = reputation;
        this.raidCount          = raidCount;
        this.raidSurvivedCount  = raidSurvivedCount;
        this.raidLeftCount      = raidLeftCount;
        this.killsCount         = killsCount;
        this.playTimeSeconds    = playTimeSeconds;
    }

    // ─────────────────────────────────────────────────
    //  XP METHODS
    // ─────────────────────────────────────────────────

    public int getXp() { return xp; }
    public void setXp(int xp) { this.xp = xp; }

    /**
     * Adaugă XP și îl înregistrează și în statistica {@code sourceKey}.
     * Actualizează atât XP curent cât și raidEarnedXp.
     */
    public boolean addXp(int amount, String sourceKey) {
        // The level-up result comes from the single-argument overload; the stat is credited only
        // for a positive amount with a non-null key, matching the cases in which XP itself
        // changes.
        boolean levelled = addXp(amount);
        if (amount > 0 && sourceKey != null) addStat(sourceKey, amount);
        return levelled;
    }

    public boolean addXp(int amount) {
        // Zero or negative amounts change nothing and report no level-up, so XP can only be
        // lowered through setXp, applyEndOfRaidMultiplier or load.
        if (amount <= 0) return false;
        int oldLevel = getLevel();
        xp = Math.max(0, xp + amount);
        raidEarnedXp += amount;
        // True when the new total crosses at least one XP_TABLE threshold; for example, 900 XP
        // plus 200 moves from level 1 to level 2 at 1000.
        return getLevel() > oldLevel;
    }

    /** Resetează XP-ul câștigat în raidul curent. */
    public void resetRaidEarnedXp() { this.raidEarnedXp = 0; }

    /** Returnează XP-ul câștigat în raidul curent. */
    public int getRaidEarnedXp() { return raidEarnedXp; }

    /**
     * Aplică un multiplicator post-raid pe raidEarnedXp.
     * Ajustează XP-ul total cu diferența.
     */
    public void applyEndOfRaidMultiplier(float multiplier) {
        // Example: 1000 raid XP with MULT_SURVIVED 1.5 rounds to 1500, so diff is 500 and the
        // total gains 500; MULT_LEFT 0 gives a diff of -1000, and the total is floored at 0.
        int newRaidXp = Math.round(raidEarnedXp * multiplier);
        int diff = newRaidXp - raidEarnedXp;
        if (diff != 0) {
            xp = Math.max(0, xp + diff);
            // The raid figure becomes the scaled amount, so a second call with 1.5 would scale
            // 1500 to 2250 rather than start again from 1000.
            raidEarnedXp = newRaidXp;
        }
    }

    /**
     * Binary search for the highest level in 1..MAX_LEVEL whose threshold is at most totalXp.
     * Example: 5000 lands on level 3 because XP_TABLE[3] is 4017 and XP_TABLE[4] is 8432.
     */
    public static int calculateLevel(int totalXp) {
        int lo = 1, hi = MAX_LEVEL;
        while (lo < hi) {
            // Rounding mid upward lets lo = mid always shrink the range, so the loop cannot stall
            // when hi is lo + 1.
            int mid = (lo + hi + 1) >>> 1;
            if (XP_TABLE[mid] <= totalXp) lo = mid;
            else hi = mid - 1;
        }
        // Negative totals also return 1, because index 1 is never tested and lo starts there.
        return lo;
    }

    public static int calculateXpInLevel(int totalXp, int level) {
        // Levels above MAX_LEVEL fall back to the last threshold. Example: 5000 XP at level 3
        // gives 5000 - 4017 = 983.
        int base = (level <= MAX_LEVEL) ? XP_TABLE[level] : XP_TABLE[MAX_LEVEL];
        return totalXp - base;
    }

    /**
     * Width of the current level's band. Example: level 2 needs 4017 - 1000 = 3017 more XP; from
     * MAX_LEVEL on the fixed XP_LAST_LEVEL step is returned.
     */
    public static int calculateXpForNext(int level) {
        if (level >= MAX_LEVEL) return XP_LAST_LEVEL;
        return XP_TABLE[level + 1] - XP_TABLE[level];
    }

    /**
     * Walks the thresholds upward and stops at the first one not reached. Example: reputation 0.5
     * meets -9.99, -1.99 and 0.20 but not 7.00, giving 4 slots; a NaN reputation fails every
     * comparison and gets 1.
     */
    public static int calculateOfferSlots(float reputation) {
        int result = OFFER_SLOTS[0];
        for (int i = 1; i < OFFER_SLOT_REPUTATION_THRESHOLDS.length; i++) {
            if (reputation >= OFFER_SLOT_REPUTATION_THRESHOLDS[i]) {
                result = OFFER_SLOTS[i];
            } else {
                break;
            }
        }
        return result;
    }

    public static int calculateOfferSlots(float reputation, boolean focusAndLeverageOwned) {
        // Owning the named bonus adds exactly one slot above the reputation tier, for example 16
        // at reputation 1000 or more.
        return calculateOfferSlots(reputation) + (focusAndLeverageOwned ? 1 : 0);
    }

    /**
     * Linear conversion: 1,000,000 roubles times 0.0000002 gives 0.2 reputation; the result is a
     * float, so very large sales lose precision.
     */
    public static float calculateReputationGainFromSales(long roublesSold) {
        if (roublesSold <= 0) return 0.0f;
        return roublesSold * REP_PER_RUBLE_SOLD;
    }

    public int getLevel()              { return calculateLevel(xp); }
    public int getXpInCurrentLevel()   { return calculateXpInLevel(xp, getLevel()); }
    public int getXpForNextLevel()     { return calculateXpForNext(getLevel()); }

    // ─────────────────────────────────────────────────
    //  REPUTATION METHODS
    // ─────────────────────────────────────────────────

    public float getReputation()           { return reputation; }
    public void  setReputation(float r)    { this.reputation = r; }
    public void  addReputation(float amt)
    {
        // Results are floored at 0, so a negative reputation stored through setReputation or load
        // is lifted to at least 0 by any call whose sum stays negative.
        this.reputation = Math.max(0.0f, this.reputation + amt);
    }

    /**
     * Returns the number of whole steps converted. Example: a stored 30,000 plus 90,000 makes
     * 120,000, which is 2 steps of 50,000; 0.02 reputation is added and 20,000 is carried to the
     * next sale.
     */
    public int addTradeRublesTowardReputation(long roubles)
    {
        if (roubles <= 0L) return 0;
        tradeRublesTowardReputation = Math.max(0L, tradeRublesTowardReputation + roubles);
        int steps = (int) (tradeRublesTowardReputation / TRADE_REPUTATION_STEP_RUBLES);
        if (steps > 0)
        {
            // Keeping only the remainder stops the same roubles from being counted in a later
            // step.
            tradeRublesTowardReputation %= TRADE_REPUTATION_STEP_RUBLES;
            addReputation(steps * TRADE_REPUTATION_PER_STEP);
        }
        return steps;
    }

    public long getTradeRublesTowardReputation()
    {
        return tradeRublesTowardReputation;
    }

    /**
     * Same carry scheme in USD. Example: 650 with nothing carried gives 2 steps of 300, adds 0.02
     * reputation and keeps 50.
     */
    public int addTradeUsdTowardReputation(long usd)
    {
        if (usd <= 0L) return 0;
        tradeUsdTowardReputation = Math.max(0L, tradeUsdTowardReputation + usd);
        int steps = (int) (tradeUsdTowardReputation / TRADE_REPUTATION_STEP_USD);
        if (steps > 0)
        {
            tradeUsdTowardReputation %= TRADE_REPUTATION_STEP_USD;
            addReputation(steps * TRADE_REPUTATION_PER_STEP);
        }
        return steps;
    }

    public long getTradeUsdTowardReputation()
    {
        return tradeUsdTowardReputation;
    }

    /**
     * Returnează XP-ul cumulativ necesar pentru a ATINGE {@code level}.
     * Dacă level <= 1 → 0. Dacă level > MAX_LEVEL → XP_TABLE[MAX_LEVEL].
     */
    public static int getCumulativeXpForLevel(int level) {
        // Level 1 and below need no XP; above MAX_LEVEL the capped threshold is returned instead
        // of going out of the table's bounds.
        if (level <= 1) return 0;
        if (level > MAX_LEVEL) return XP_TABLE[MAX_LEVEL];
        return XP_TABLE[level];
    }

    // ─────────────────────────────────────────────────
    //  RAID HISTORY
    // ─────────────────────────────────────────────────

    public void recordRaidOutcome(int outcome) {
        // Appends the newest outcome, then drops from the front so only the last RAID_HISTORY_MAX
        // outcomes remain.
        raidHistory.add(outcome);
        while (raidHistory.size() > RAID_HISTORY_MAX) raidHistory.remove(0);
    }

    public List<Integer> getRaidHistory() {
        // Read-only view over the live list, so it reflects later records; callers that need a
        // snapshot must copy it.
        return Collections.unmodifiableList(raidHistory);
    }

    /**
     * Replaces the history with a copy of the given outcomes and keeps only the newest
     * RAID_HISTORY_MAX when more are passed.
     */
    public void setRaidHistory(List<Integer> outcomes) {
        raidHistory.clear();
        for (int o : outcomes) raidHistory.add(o);
        while (raidHistory.size() > RAID_HISTORY_MAX) raidHistory.remove(0);
    }

    // ─────────────────────────────────────────────────
    //  STATISTICI
    // ─────────────────────────────────────────────────

    @Override public int  getRaidCount()   { return raidCount; }
    public void setRaidCount(int n)        { this.raidCount = n; }

    @Override public int  getRaidSurvivedCount() { return raidSurvivedCount; }
    public void setRaidSurvivedCount(int n){ this.raidSurvivedCount = n; }

    public int  getRaidLeftCount()         { return raidLeftCount; }
    public void setRaidLeftCount(int n)    { this.raidLeftCount = n; }

    @Override public int  getKillsCount()  { return killsCount; }
    public void setKillsCount(int n)       { this.killsCount = n; }

    public int  getPlayTimeSeconds()       { return playTimeSeconds; }
    public void setPlayTimeSeconds(int t)  { this.playTimeSeconds = t; }

    @Override public long getRublesFound()        { return rublesFound; }
    @Override public int  getItemsLooted()        { return itemsLooted; }
    @Override public int  getContainersSearched() { return containersSearched; }
    @Override public int  getHpHealed()           { return hpHealed; }
    public int  getLimbsLost()             { return limbsLost; }
    public int  getFractures()             { return fractures; }
    public int  getAmmoUsed()              { return ammoUsed; }
    public int  getHitsCount()             { return hitsCount; }
    public int  getDamageDealtToBody()     { return damageDealtToBody; }
    public int  getDamageAbsorbedByArmor() { return damageAbsorbedByArmor; }

    public void incrementRaidCount()         { raidCount++; }
    public void incrementRaidSurvivedCount() { raidSurvivedCount++; }
    public void incrementRaidLeftCount()     { raidLeftCount++; }
    public void incrementKillsCount()        { killsCount++; }
    public void addPlayTimeSeconds(int s)    { playTimeSeconds += s; }

    public void addRublesFound(long r)
    {
        // Non-positive amounts are ignored, so this counter never drops through this method.
        if (r > 0L) rublesFound += r;
    }

    public void incrementItemsLooted()         { itemsLooted++; }
    public void incrementContainersSearched()  { containersSearched++; }

    /**
     * Fractional healing is rounded per call, so 0.4 HP healed five times adds 0 while 2.0 HP once
     * adds 2; non-positive values are skipped.
     */
    public void addHpHealed(float hp)          { if (hp > 0) hpHealed += Math.round(hp); }
    public void incrementLimbsLost()           { limbsLost++; }
    public void incrementFractures()           { fractures++; }
    public void incrementAmmoUsed()             { ammoUsed++; }
    public void incrementHitsCount()            { hitsCount++; }
    /**
     * Both damage adders round per call and skip non-positive values, as addHpHealed does.
     */
    public void addDamageDealtToBody(float d)   { if (d > 0) damageDealtToBody += Math.round(d); }
    public void addDamageAbsorbedByArmor(float d) { if (d > 0) damageAbsorbedByArmor += Math.round(d); }

    /**
     * Missing keys read as 0, so callers never need to create a counter before reading it.
     */
    @Override public long stat(String key)      { return stats.getOrDefault(key, 0L); }
    /**
     * Adds a signed delta. Results saturate at Long.MAX_VALUE when a positive delta overflows and
     * are floored at 0, so 5 with -8 stores 0; a zero delta leaves a missing key missing.
     */
    public void addStat(String key, long delta)
    {
        if (delta == 0L) return;
        long current = stat(key);
        long updated = current + delta;
        if (delta > 0L && updated < current) updated = Long.MAX_VALUE;
        stats.put(key, Math.max(0L, updated));
    }
    /**
     * Overwrites the value, with negatives stored as 0.
     */
    public void setStat(String key, long value)      { stats.put(key, Math.max(0L, value)); }
    /**
     * Keeps a running maximum: the candidate is stored only when it beats the current value, which
     * counts as 0 for a missing key.
     */
    public void raiseStat(String key, long candidate)
    {
        if (candidate > stat(key)) stats.put(key, candidate);
    }

    /**
     * Clears the stat map and the counters set below, carrying over only the registration time and
     * only when it is positive. XP, reputation, trade remainders, play time, raid history and the
     * limb, fracture, ammo, hit and damage counters are left as they are.
     */
    public void resetAchievementCounters()
    {
        long registeredAt = stat(StatKeys.REGISTERED_AT);
        stats.clear();
        if (registeredAt > 0L) stats.put(StatKeys.REGISTERED_AT, registeredAt);
        raidCount = 0;
        raidSurvivedCount = 0;
        raidLeftCount = 0;
        killsCount = 0;
        rublesFound = 0L;
        itemsLooted = 0;
        containersSearched = 0;
        hpHealed = 0;
    }

    /**
     * Read-only live view, like getRaidHistory.
     */
    public Map<String, Long> statsView()       { return Collections.unmodifiableMap(stats); }
    /**
     * Replaces the whole map with the given entries; unlike setStat, negative values are stored
     * unchanged.
     */
    public void putAllStats(Map<String, Long> in)

    {
        stats.clear();
        stats.putAll(in);
    }

    // ─────────────────────────────────────────────────
    //  SERIALIZARE
    // ─────────────────────────────────────────────────

    public void save(CompoundTag nbt) {
        nbt.putInt("xp", xp);
        nbt.putFloat("reputation", reputation);
        nbt.putLong("tradeRublesTowardReputation", tradeRublesTowardReputation);
        nbt.putLong("tradeUsdTowardReputation", tradeUsdTowardReputation);
        nbt.putInt("raidCount",         raidCount);
        nbt.putInt("raidSurvivedCount", raidSurvivedCount);
        nbt.putInt("raidLeftCount",     raidLeftCount);
        nbt.putInt("killsCount",        killsCount);
        nbt.putInt("playTimeSeconds",   playTimeSeconds);
        nbt.putLong("rublesFound",        rublesFound);
        nbt.putInt("itemsLooted",         itemsLooted);
        nbt.putInt("containersSearched",  containersSearched);
        nbt.putInt("hpHealed",            hpHealed);
        nbt.putInt("limbsLost",           limbsLost);
        nbt.putInt("fractures",           fractures);
        nbt.putInt("ammoUsed",            ammoUsed);
        nbt.putInt("hitsCount",           hitsCount);
        nbt.putInt("damageDealtToBody",   damageDealtToBody);
        nbt.putInt("damageAbsorbedByArmor", damageAbsorbedByArmor);
        // The history is written as an int array in oldest-first order, which is the order load
        // reads it back in.
        int[] ha = new int[raidHistory.size()];
        for (int i = 0; i < ha.length; i++) ha[i] = raidHistory.get(i);
        nbt.putIntArray("raidHistory", ha);
        CompoundTag sn = new CompoundTag();
        // Each stat becomes a long entry inside a nested compound under the "stats" key.
        for (var e : stats.entrySet()) sn.putLong(e.getKey(), e.getValue());
        nbt.put("stats", sn);
    }

    public void load(CompoundTag nbt) {
        // A missing key leaves the field's current value in place, so loading into a used instance
        // can keep stale values for keys absent from the tag.
        if (nbt.contains("xp"))               xp               = nbt.getInt("xp");
        if (nbt.contains("reputation"))       reputation        = nbt.getFloat("reputation");
        if (nbt.contains("tradeRublesTowardReputation")) tradeRublesTowardReputation = nbt.getLong("tradeRublesTowardReputation");
        if (nbt.contains("tradeUsdTowardReputation"))  tradeUsdTowardReputation  = nbt.getLong("tradeUsdTowardReputation");
        if (nbt.contains("raidCount"))        raidCount         = nbt.getInt("raidCount");
        if (nbt.contains("raidSurvivedCount"))raidSurvivedCount = nbt.getInt("raidSurvivedCount");
        if (nbt.contains("raidLeftCount"))    raidLeftCount     = nbt.getInt("raidLeftCount");
        if (nbt.contains("killsCount"))       killsCount        = nbt.getInt("killsCount");
        if (nbt.contains("playTimeSeconds"))  playTimeSeconds   = nbt.getInt("playTimeSeconds");
        if (nbt.contains("rublesFound"))      rublesFound         = nbt.getLong("rublesFound");
        if (nbt.contains("itemsLooted"))      itemsLooted         = nbt.getInt("itemsLooted");
        if (nbt.contains("containersSearched")) containersSearched = nbt.getInt("containersSearched");
        if (nbt.contains("hpHealed"))         hpHealed            = nbt.getInt("hpHealed");
        if (nbt.contains("limbsLost"))        limbsLost           = nbt.getInt("limbsLost");
        if (nbt.contains("fractures"))        fractures           = nbt.getInt("fractures");
        if (nbt.contains("ammoUsed"))         ammoUsed            = nbt.getInt("ammoUsed");
        if (nbt.contains("hitsCount"))        hitsCount           = nbt.getInt("hitsCount");
        if (nbt.contains("damageDealtToBody")) damageDealtToBody   = nbt.getInt("damageDealtToBody");
        if (nbt.contains("damageAbsorbedByArmor")) damageAbsorbedByArmor = nbt.getInt("damageAbsorbedByArmor");
        // Unlike the scalar fields, the history and the stat map are always cleared, so a tag
        // without them empties them.
        raidHistory.clear();
        if (nbt.contains("raidHistory")) {
            for (int v : nbt.getIntArray("raidHistory")) raidHistory.add(v);
            while (raidHistory.size() > RAID_HISTORY_MAX) raidHistory.remove(0);
        }
        stats.clear();
        if (nbt.contains("stats")) {
            CompoundTag sn = nbt.getCompound("stats");
            for (String k : sn.getAllKeys())
            {
                stats.put(k, sn.getLong(k));
            }
        }
    }

    /**
     * Returns a new tag filled by save, for callers that do not supply one.
     */
    public CompoundTag saveNBT()        { CompoundTag n = new CompoundTag(); save(n); return n; }
    public void loadNBT(CompoundTag n)  { load(n); }
}
