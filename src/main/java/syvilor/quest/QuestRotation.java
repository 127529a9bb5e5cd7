package syvilor.quest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Which daily and weekly quests are offered. Days start at midnight UTC and weeks on Monday; the
 * selection of a period is the same for every player and every call, because it is drawn from a
 * seed made of the period number.
 */
public final class QuestRotation {

    private static final int DAILY_SLOTS = 3;
    private static final int WEEKLY_SLOTS = 2;
    private static final long DAY_MILLIS = 86_400_000L;

    private QuestRotation() {}

    /** Days since 1970-01-01 (UTC). */
    public static long currentDay() {
        return Math.floorDiv(System.currentTimeMillis(), DAY_MILLIS);
    }

    /** Weeks since the Monday before 1970-01-01 (a Thursday). */
    public static long currentWeek() {
        return Math.floorDiv(currentDay() + 3, 7L);
    }

    /** Ids of the quests of the cycle offered this period; empty for STORY. */
    public static List<String> currentSelection(QuestCycle cycle) {
        if (cycle == QuestCycle.STORY) return List.of();
        long period = cycle == QuestCycle.WEEKLY ? currentWeek() : currentDay();
        List<String> ids = new ArrayList<>();
        for (Quest quest : QuestData.getByCycle(cycle)) ids.add(quest.id());
        Collections.shuffle(ids, new Random(period * 31L + cycle.ordinal()));
        int slots = cycle == QuestCycle.WEEKLY ? WEEKLY_SLOTS : DAILY_SLOTS;
        return List.copyOf(ids.subList(0, Math.min(slots, ids.size())));
    }

    /** Milliseconds until the cycle's next re-draw; 0 for STORY. */
    public static long millisUntilReset(QuestCycle cycle) {
        if (cycle == QuestCycle.STORY) return 0L;
        long now = System.currentTimeMillis();
        long nextStart = cycle == QuestCycle.WEEKLY
                ? ((currentWeek() + 1) * 7L - 3L) * DAY_MILLIS
                : (currentDay() + 1) * DAY_MILLIS;
        return Math.max(0L, nextStart - now);
    }
}
