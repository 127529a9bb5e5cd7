package syvilor.quest;

import java.util.Locale;

/**
 * How a quest repeats: story quests once, daily and weekly quests are re-drawn each period by
 * {@link QuestRotation}.
 */
public enum QuestCycle {
    STORY,
    DAILY,
    WEEKLY;

    public String translationKey() {
        return "gui.syvilor.tasks.cycle." + name().toLowerCase(Locale.ROOT);
    }
}
