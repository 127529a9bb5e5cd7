/*
 * Immutable quest definition: owning trader, text keys, objectives, reward, level gates, grants
 * given on accept, and repeat cycle. The shorter constructors all delegate to the canonical one
 * and fill in defaults.
 */
package syvilor.quest;

import java.util.List;

import net.minecraft.network.chat.Component;

public record Quest(
        String id,
        String traderId,
        String name,
        String description,
        List<QuestObjective> objectives,
        QuestReward reward,
        int requiredPlayerLevel,
        int requiredTraderLevel,
        List<QuestGrant> acceptGrants,
        QuestCycle cycle
) {
    /**
     * Defaults to trader level 1, no accept grants and the STORY cycle; for example, a required
     * player level of 5 gives requiredTraderLevel 1 with an empty grant list.
     */
    public Quest(
            String id,
            String traderId,
            String name,
            String description,
            List<QuestObjective> objectives,
            QuestReward reward,
            int requiredPlayerLevel
    ) {
        this(id, traderId, name, description, objectives, reward, requiredPlayerLevel, 1, List.of(), QuestCycle.STORY);
    }

    /**
     * Same defaults as the shortest form, but the caller picks the cycle.
     */
    public Quest(
            String id,
            String traderId,
            String name,
            String description,
            List<QuestObjective> objectives,
            QuestReward reward,
            int requiredPlayerLevel,
            QuestCycle cycle
    ) {
        this(id, traderId, name, description, objectives, reward, requiredPlayerLevel, 1, List.of(), cycle);
    }

    /**
     * Only the accept grants default, to an empty list.
     */
    public Quest(
            String id,
            String traderId,
            String name,
            String description,
            List<QuestObjective> objectives,
            QuestReward reward,
            int requiredPlayerLevel,
            int requiredTraderLevel,
            QuestCycle cycle
    ) {
        this(id, traderId, name, description, objectives, reward, requiredPlayerLevel, requiredTraderLevel, List.of(), cycle);
    }

    /**
     * The name field is a translation key, not literal text; it is resolved on the client's
     * language.
     */
    public Component displayName() {
        return Component.translatable(name);
    }

    public Component displayDescription() {
        return Component.translatable(description);
    }
}
