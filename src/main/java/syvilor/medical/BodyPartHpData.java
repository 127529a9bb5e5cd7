/*
 * Tracks per-region health for each BodyPart: current HP and max HP arrays indexed by ordinal,
 * fracture and two bleed-level bitmasks, and a tick timer per region for fresh wounds. A new
 * instance starts every region at its BodyPart default, full. reduceMaxHp lowers a cap with a
 * random roll, while set clamps current HP under the cap. setFreshWound arms a timer,
 * tickFreshWounds counts it down, and any non-NONE bleed level zeroes it. CODEC saves all of this
 * as lists and ints and rebuilds it even from shorter or absent lists.
 */
package syvilor.medical;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

public class BodyPartHpData {

    /**
     * Current HP per region; every write keeps it at or below the matching maxHp entry, and set
     * also keeps it at or above 0.
     */
    private final float[] hp;
    /**
     * Per-region cap, replaced by setMax and lowered by reduceMaxHp, both of which floor it at
     * MIN_MAX_HP.
     */
    private final float[] maxHp;
    /**
     * One bit per region at 1 << ordinal; the two bleed masks use the same layout.
     */
    private int fractureMask;
    private int lightBleedMask;
    private int heavyBleedMask;
    private final int[] freshWoundTicks;

    private static final float SURV12_REDUCTION_MIN = 0.28f;
    private static final float SURV12_REDUCTION_MAX = 0.40f;
    /**
     * Lowest cap that setMax and reduceMaxHp can leave, so those paths never drive a region's max
     * to zero.
     */
    private static final float MIN_MAX_HP = 10.0f;

    public BodyPartHpData() {
        BodyPart[] parts = BodyPart.values();
        this.hp = new float[parts.length];
        this.maxHp = new float[parts.length];
        this.freshWoundTicks = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            hp[i] = parts[i].maxHp;
            maxHp[i] = parts[i].maxHp;
        }
        this.fractureMask = 0;
    }

    /**
     * Used by CODEC; cloning means the new instance owns its arrays rather than sharing the
     * caller's.
     */
    private BodyPartHpData(float[] hp, float[] maxHp, int fractureMask, int lightBleedMask, int heavyBleedMask, int[] freshWoundTicks) {
        this.hp = hp.clone();
        this.maxHp = maxHp.clone();
        this.fractureMask = fractureMask;
        this.lightBleedMask = lightBleedMask;
        this.heavyBleedMask = heavyBleedMask;
        this.freshWoundTicks = freshWoundTicks.clone();
    }

    public float get(BodyPart part) {
        return hp[part.ordinal()];
    }

    public float getMax(BodyPart part) {
        return maxHp[part.ordinal()];
    }

    public float[] maxHpSnapshot() {
        return maxHp.clone();
    }

    /**
     * Replacing the cap also refills the region: setMax(part, 4) stores a cap of 10 and sets HP to
     * 10.
     */
    public void setMax(BodyPart part, float value) {
        int i = part.ordinal();
        maxHp[i] = Math.max(MIN_MAX_HP, value);
        hp[i] = maxHp[i];
    }

    /**
     * Clamps into [0, cap]: with a cap of 30, set(part, 45) stores 30 and set(part, -5) stores 0.
     */
    public void set(BodyPart part, float value) {
        hp[part.ordinal()] = Math.max(0.0f, Math.min(value, maxHp[part.ordinal()]));
    }

    // Rolls a loss of 28-40% of the region's max HP, scaled by the penalty
    // multiplier; current HP is clamped to the new maximum.
    public void reduceMaxHp(BodyPart part, RandomSource rng) {
        reduceMaxHp(part, rng, 1.0f);
    }

    /**
     * Example: cap 40 and a roll of 0.5 give 0.34, so with multiplier 1 the cap becomes 40 × 0.66
     * = 26.4. A multiplier of 0 or less leaves the cap unchanged, and a large one can push the
     * product below 10, where the floor applies.
     */
    public void reduceMaxHp(BodyPart part, RandomSource rng, float penaltyMultiplier) {
        int i = part.ordinal();
        float pct = (SURV12_REDUCTION_MIN + rng.nextFloat() * (SURV12_REDUCTION_MAX - SURV12_REDUCTION_MIN))
                * Math.max(0.0f, penaltyMultiplier);
        maxHp[i] = Math.max(MIN_MAX_HP, maxHp[i] * (1.0f - pct));
        hp[i] = Math.min(hp[i], maxHp[i]);
    }

    public boolean isFractured(BodyPart part) {
        return (fractureMask & (1 << part.ordinal())) != 0;
    }

    public void setFractured(BodyPart part, boolean fractured) {
        if (fractured) {
            fractureMask |= (1 << part.ordinal());
        } else {
            fractureMask &= ~(1 << part.ordinal());
        }
    }

    public int getFractureMask() {
        return fractureMask;
    }

    /**
     * HEAVY is checked first, so a region whose bit is set in both masks, which decoded masks
     * allow, reports HEAVY.
     */
    public BleedLevel getBleedLevel(BodyPart part) {
        int bit = 1 << part.ordinal();
        if ((heavyBleedMask & bit) != 0) {
            return BleedLevel.HEAVY;
        }
        if ((lightBleedMask & bit) != 0) {
            return BleedLevel.LIGHT;
        }
        return BleedLevel.NONE;
    }

    /**
     * Both bits are cleared before one is set, so this method leaves a region in at most one mask.
     * Any level but NONE also zeroes the region's fresh-wound timer.
     */
    public void setBleedLevel(BodyPart part, BleedLevel level) {
        int bit = 1 << part.ordinal();
        lightBleedMask &= ~bit;
        heavyBleedMask &= ~bit;
        if (level == BleedLevel.LIGHT) {
            lightBleedMask |= bit;
        } else if (level == BleedLevel.HEAVY) {
            heavyBleedMask |= bit;
        }
        if (level != BleedLevel.NONE) {
            freshWoundTicks[part.ordinal()] = 0;
        }
    }

    // ---- Fresh-wound timer ----
    //
    // A non-zero timer marks a recently wounded region. It counts down in
    // ticks via tickFreshWounds and stays at zero once expired.

    public boolean hasFreshWound(BodyPart part) {
        return freshWoundTicks[part.ordinal()] > 0;
    }

    public int getFreshWoundTicks(BodyPart part) {
        return freshWoundTicks[part.ordinal()];
    }

    public void setFreshWound(BodyPart part, int ticks) {
        freshWoundTicks[part.ordinal()] = Math.max(0, ticks);
    }

    /** Bitmask of regions that are currently fresh, one bit per BodyPart.ordinal(). */
    public int getFreshWoundMask() {
        int mask = 0;
        for (BodyPart part : BodyPart.values()) {
            if (freshWoundTicks[part.ordinal()] > 0) {
                mask |= (1 << part.ordinal());
            }
        }
        return mask;
    }

    /**
     * Timers already at 0 are left alone, and overshoot is clamped to 0. Timers 5 and 30 with
     * ticks 10 become 0 and 20, and the result is true because at least one expired on this call.
     */
    public boolean tickFreshWounds(int ticks) {
        boolean expired = false;
        for (int i = 0; i < freshWoundTicks.length; i++) {
            if (freshWoundTicks[i] > 0) {
                freshWoundTicks[i] -= ticks;
                if (freshWoundTicks[i] <= 0) {
                    freshWoundTicks[i] = 0;
                    expired = true;
                }
            }
        }
        return expired;
    }

    public boolean isBleeding(BodyPart part) {
        return getBleedLevel(part) != BleedLevel.NONE;
    }

    public int getLightBleedMask() {
        return lightBleedMask;
    }

    public int getHeavyBleedMask() {
        return heavyBleedMask;
    }

    public float[] snapshot() {
        return hp.clone();
    }

    public float totalHp() {
        float sum = 0;
        for (float v : hp) sum += v;
        return sum;
    }

    public float totalMaxHp() {
        float sum = 0;
        for (float v : maxHp) sum += v;
        return sum;
    }

    /**
     * Encodes HP, caps and timers as lists in ordinal order and the three masks as ints; every
     * field except hp may be absent.
     */
    public static final Codec<BodyPartHpData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.FLOAT.listOf().fieldOf("hp").forGetter(data -> {
                List<Float> list = new ArrayList<>();
                for (float f : data.hp) list.add(f);
                return list;
            }),
            Codec.FLOAT.listOf().optionalFieldOf("max_hp", java.util.List.of()).forGetter(data -> {
                List<Float> list = new ArrayList<>();
                for (float f : data.maxHp) list.add(f);
                return list;
            }),
            Codec.INT.optionalFieldOf("fracture_mask", 0).forGetter(data -> data.fractureMask),
            Codec.INT.optionalFieldOf("light_bleed_mask", 0).forGetter(data -> data.lightBleedMask),
            Codec.INT.optionalFieldOf("heavy_bleed_mask", 0).forGetter(data -> data.heavyBleedMask),
            // Optional so saves without fresh-wound timers still load.
            Codec.INT.listOf().optionalFieldOf("fresh_wound_ticks", java.util.List.of()).forGetter(data -> {
                List<Integer> list = new ArrayList<>();
                for (int v : data.freshWoundTicks) list.add(v);
                return list;
            })
    ).apply(inst, (hpList, maxList, mask, lightBleedMask, heavyBleedMask, freshList) -> {
        BodyPart[] parts = BodyPart.values();
        float[] arr = new float[parts.length];
        float[] maxArr = new float[parts.length];
        int[] freshArr = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each region takes its list entry when present. Otherwise a missing cap takes the
            // BodyPart default, missing HP starts full and a missing timer starts at 0. Saved HP
            // above its cap is cut down, negative timers become 0, and entries past the number of
            // BodyPart values are ignored.
            maxArr[i] = i < maxList.size() ? maxList.get(i) : parts[i].maxHp;
            arr[i] = i < hpList.size() ? Math.min(hpList.get(i), maxArr[i]) : maxArr[i];
            freshArr[i] = i < freshList.size() ? Math.max(0, freshList.get(i)) : 0;
        }
        return new BodyPartHpData(arr, maxArr, mask, lightBleedMask, heavyBleedMask, freshArr);
    }));
}
