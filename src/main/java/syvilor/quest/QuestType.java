package syvilor.quest;

/**
 * Determines how quest progress is tracked.
 */
public enum QuestType {
    /** Kill scavs. */
    KILL_SCAV,
    /** Kill PMCs. */
    KILL_PMC,
    /** Kill bosses. */
    KILL_BOSS,
    /** Find a specified item. */
    FIND_ITEM,
    /** Hand over items. */
    HANDOVER_ITEM,
    /** Accumulate XP. */
    EARN_XP,
    /** Kill with a grenade. */
    KILL_WITH_GRENADE,
    /** Kill any entity. */
    KILL_ANY
}
