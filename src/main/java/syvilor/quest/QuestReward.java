package syvilor.quest;

import syvilor.uniform.LowerClothing;
import syvilor.uniform.UpperClothing;

import java.util.List;

/**
 * Rewards granted when a quest is turned in.
 *
 * @param reputationGain    amount of reputation granted
 * @param xpGain            amount of XP granted
 * @param rublesGain        amount of rubles granted
 * @param unlockUpper       nullable: upper uniform unlocked as quest reward
 * @param unlockLower       nullable: lower uniform unlocked as quest reward
 * @param skillLevels       skill-level rewards
 */
public record QuestReward(
        float  reputationGain,
        int    xpGain,
        int    rublesGain,
        UpperClothing unlockUpper,
        LowerClothing unlockLower,
        List<QuestSkillReward> skillLevels
) {
    /** Reward with reputation, XP and rubles only. */
    public QuestReward(float reputationGain, int xpGain, int rublesGain) {
        // Defaults skillLevels to an empty list and both uniforms to null.
        this(reputationGain, xpGain, rublesGain, null, null, List.of());
    }

    /** Reward that also unlocks a uniform set. */
    public QuestReward(float reputationGain, int xpGain, int rublesGain,
                       UpperClothing upper, LowerClothing lower) {
        // Either uniform may be null to unlock only the other piece.
        this(reputationGain, xpGain, rublesGain, upper, lower, List.of());
    }

    /** Reward with skill-level rewards. */
    public QuestReward(float reputationGain, int xpGain, int rublesGain,
                       java.util.List<QuestSkillReward> skillLevels) {
        this(reputationGain, xpGain, rublesGain, null, null, skillLevels);
    }

    /** Empty reward. */
    public static final QuestReward NONE = new QuestReward(0f, 0, 0);

    /** Whether this reward unlocks clothing. */
    public boolean unlocksUniform() {
        // True if at least one piece is set. A reward may unlock an upper uniform without a lower
        // one.
        return unlockUpper != null || unlockLower != null;
    }
}
