package syvilor.quest;

import net.minecraft.network.chat.Component;

/**
 * One objective of a quest: reach {@code targetCount} of the objective type. The target id is an
 * item id for item objectives, a plain word ("customs", "pmc", "killa") or empty for kill
 * objectives. The description is a translation key.
 */
public record QuestObjective(QuestType type, String targetId, int targetCount, String description) {

    public Component displayDescription() {
        return Component.translatable(description);
    }
}
