/*
 * Stores one player's XP per skill and derives levels, progress and bonus multipliers from a
 * precomputed cumulative XP curve. XP is the only state, and levels are recomputed on each call.
 * addXp, setXp and load change the XP, and the codec rebuilds an instance through setXp.
 */
package syvilor.skill;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

public class SkillData {
    public static final int MAX_LEVEL = 51;
    private static final int BASE_LEVEL_COST = 400;
    private static final float LEVEL_COST_GROWTH = 1.10f;

    /**
     * Cumulative XP needed to reach each level. Index 0 is 0, and index 51 is the cap on stored
     * XP.
     */
    private static final int[] XP_TO_REACH = buildCurve();

    private static int[] buildCurve() {
        int[] table = new int[MAX_LEVEL + 1];
        float cost = BASE_LEVEL_COST;
        for (int level = 1; level <= MAX_LEVEL; level++) {
            // Each level costs 10% more than the last, rounded per step from an unrounded float.
            // Level 1 needs 400, level 2 needs 840 (400 + 440) and level 3 needs 1324 (840 + 484).
            table[level] = table[level - 1] + Math.round(cost);
            cost *= LEVEL_COST_GROWTH;
        }
        return table;
    }

    private final int[] xp = new int[Skill.values().length];

    public int getXp(Skill skill) {
        return xp[skill.ordinal()];
    }

    /**
     * Returns how many levels the award crossed, and ignores amounts that are not positive.
     */
    public int addXp(Skill skill, int amount) {
        if (amount <= 0) return 0;
        int before = getLevel(skill);
        xp[skill.ordinal()] = Math.min(xp[skill.ordinal()] + amount, XP_TO_REACH[MAX_LEVEL]);
        return getLevel(skill) - before;
    }

    /**
     * For example, 500 XP is level 1. Asking for one more level targets XP_TO_REACH[2] = 840, so
     * 340 is returned. The target is capped at MAX_LEVEL.
     */
    public int xpToGainLevels(Skill skill, int levels) {
        if (levels <= 0) return 0;
        int target = Math.min(getLevel(skill) + levels, MAX_LEVEL);
        int needed = XP_TO_REACH[target] - xp[skill.ordinal()];
        return Math.max(0, needed);
    }

    public void setXp(Skill skill, int amount) {
        xp[skill.ordinal()] = Math.max(0, Math.min(amount, XP_TO_REACH[MAX_LEVEL]));
    }

    public int getLevel(Skill skill) {
        int current = xp[skill.ordinal()];
        // Scans from the top, so the first threshold met is the highest level reached. A negative
        // value falls through to 0.
        for (int level = MAX_LEVEL; level >= 0; level--) {
            if (current >= XP_TO_REACH[level]) {
                return level;
            }
        }
        return 0;
    }

    public int getXpIntoLevel(Skill skill) {
        return xp[skill.ordinal()] - XP_TO_REACH[getLevel(skill)];
    }

    public int getXpForNextLevel(Skill skill) {
        int level = getLevel(skill);
        if (level >= MAX_LEVEL) return 0;
        return XP_TO_REACH[level + 1] - XP_TO_REACH[level];
    }

    public float getProgress(Skill skill) {
        return getLevel(skill) / (float) MAX_LEVEL;
    }

    public float getBonus(Skill skill) {
        return skill.maxBonus * getProgress(skill);
    }

    public float reductionMultiplier(Skill skill) {
        return 1.0f - getBonus(skill);
    }

    public float gainMultiplier(Skill skill) {
        return 1.0f + getBonus(skill);
    }

    public int[] snapshot() {
        return xp.clone();
    }

    public void load(int[] incoming) {
        // Copies by ordinal without setXp's clamp. Extra incoming entries are ignored, and missing
        // ones leave the current values as they are.
        System.arraycopy(incoming, 0, xp, 0, Math.min(incoming.length, xp.length));
    }

    /**
     * Saves skill names and XP as parallel lists in enum order, so loading matches each value by
     * name rather than by position.
     */
    public static final Codec<SkillData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.listOf().optionalFieldOf("skills", List.of()).forGetter(data -> {
                List<String> names = new ArrayList<>();
                for (Skill skill : Skill.values()) names.add(skill.name());
                return names;
            }),
            Codec.INT.listOf().optionalFieldOf("xp", List.of()).forGetter(data -> {
                List<Integer> values = new ArrayList<>();
                for (int value : data.xp) values.add(value);
                return values;
            })
    ).apply(inst, (names, values) -> {
        SkillData data = new SkillData();
        // Pairs entries up to the shorter list. Names that Skill.byName does not resolve are
        // skipped.
        for (int i = 0; i < names.size() && i < values.size(); i++) {
            Skill skill = Skill.byName(names.get(i));
            if (skill != null) data.setXp(skill, values.get(i));
        }
        return data;
    }));
}
