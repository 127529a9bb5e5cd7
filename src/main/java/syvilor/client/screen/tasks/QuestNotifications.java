package syvilor.client.screen.tasks;

import syvilor.client.ExtractionClientData;
import syvilor.network.quest.SyncQuestsPayload;
import syvilor.quest.Quest;
import syvilor.quest.QuestData;

/**
 * Derives the "you can turn tasks in" notification from the synced quest
 * progress.
 */
public final class QuestNotifications {

    /**
     * Static helper only; all state comes from QuestData and ExtractionClientData.
     */
    private QuestNotifications() {}

    /** Number of active quests whose objectives are all met, i.e. turn-ins waiting. */
    public static int readyToTurnInCount() {
        int ready = 0;
        for (Quest quest : QuestData.getAll()) {
            // Quests with no synced entry are skipped, so they never count as ready.
            SyncQuestsPayload.ClientQuestEntry entry = ExtractionClientData.questProgress.get(quest.id());
            if (entry != null && entry.isActive() && isComplete(quest, entry)) {
                ready++;
            }
        }
        return ready;
    }

    private static boolean isComplete(Quest quest, SyncQuestsPayload.ClientQuestEntry entry) {
        int[] progress = entry.progress();
        if (progress == null) {
            return false;
        }
        for (int i = 0; i < quest.objectives().size(); i++) {
            // Objectives past the end of the progress array count as zero, so a short array never
            // reads as complete.
            int have = i < progress.length ? progress[i] : 0;
            if (have < quest.objectives().get(i).targetCount()) {
                return false;
            }
        }
        // A quest with no objectives isn't a real turn-in; don't flag it.
        return !quest.objectives().isEmpty();
    }
}
