/*
 * Keeps each quest's runtime state in a map keyed by quest ID, next to the last daily and weekly
 * initialisation markers, and writes all of it to NBT and reads it back. Entries are usually made
 * through getOrCreate, which asks QuestData how many objectives the quest has so the progress
 * array fits. loadNBT pads saved progress arrays to the current objective count, so arrays saved
 * under an older quest definition still fit. Entries made this way start AVAILABLE, even though a
 * bare QuestEntry starts LOCKED.
 */
package syvilor.quest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Tracks quest progress, saved to and loaded from NBT.
 * Key = quest ID string.
 */
public class QuestProgress {

    /**
     * Constants are saved by name() and read back with valueOf, so renaming one makes older saves
     * fail to load.
     */
    public enum Status { LOCKED, AVAILABLE, ACTIVE, COMPLETED }

    /** Per-objective progress. Immutable snapshot. */
    public record ObjectiveProgress(int current) {}

    /** Runtime state for one quest. */
    public static class QuestEntry {
        private Status status;
        private int[] objectiveProgress; // index == objective index, value == current count
        /**
         * Defaults to false; this class only stores it, saves it and loads it.
         */
        private boolean readyNotified;
        /**
         * Defaults to false; this class only stores it, saves it and loads it.
         */
        private boolean acceptGranted;

        /**
         * Every count starts at zero and the status at LOCKED.
         */
        public QuestEntry(int objectiveCount) {
            this.objectiveProgress = new int[objectiveCount];
            this.status = Status.LOCKED;
        }

        /**
         * Stores the given array itself, not a copy; loadNBT passes in arrays it has already
         * padded.
         */
        public QuestEntry(Status status, int[] objectiveProgress) {
            this.status = status;
            this.objectiveProgress = objectiveProgress;
        }

        public Status getStatus() { return status; }
        public void setStatus(Status s) { this.status = s; }

        public boolean isReadyNotified() { return readyNotified; }
        public void setReadyNotified(boolean notified) { this.readyNotified = notified; }

        public boolean isAcceptGranted() { return acceptGranted; }
        public void setAcceptGranted(boolean granted) { this.acceptGranted = granted; }

        public int getObjectiveProgress(int objIndex) {
            // An index out of range reads as 0 instead of throwing.
            if (objIndex < 0 || objIndex >= objectiveProgress.length) return 0;
            return objectiveProgress[objIndex];
        }

        public void addProgress(int objIndex, int amount) {
            // An index out of range is ignored. The amount is added without clamping, so a
            // negative amount can push the count below zero, which setProgress does not allow.
            if (objIndex < 0 || objIndex >= objectiveProgress.length) return;
            objectiveProgress[objIndex] += amount;
        }

        /** Set progress directly (clamped to ≥ 0). */
        public void setProgress(int objIndex, int value) {
            if (objIndex < 0 || objIndex >= objectiveProgress.length) return;
            objectiveProgress[objIndex] = Math.max(0, value);
        }

        /**
         * Returns the live array, so writes through it change this entry; saveNBT copies it before
         * storing.
         */
        public int[] getProgressArray() { return objectiveProgress; }

        /** Returns true if the quest is active and all objectives are met. */
        public boolean isComplete(Quest quest) {
            // Walks the quest's objectives in order. For example, targets [5, 3] with progress [5,
            // 2] stop at index 1 and return false. The array must be at least as long as the
            // objective list.
            if (status != Status.ACTIVE) return false;
            for (int i = 0; i < quest.objectives().size(); i++) {
                if (objectiveProgress[i] < quest.objectives().get(i).targetCount()) return false;
            }
            return true;
        }
    }

    /**
     * A HashMap, so iteration order, and therefore the order in saved NBT, is not fixed.
     */
    private final Map<String, QuestEntry> questProgress = new HashMap<>();

    /** Day when daily quests were last initialised. -1 = never. */
    private long lastDailyDay  = -1L;
    /** Week when weekly quests were last initialised. -1 = never. */
    private long lastWeeklyWeek = -1L;

    // -- Daily / Weekly timer accessors ----------------------------------------

    public long getLastDailyDay()        { return lastDailyDay; }
    public void setLastDailyDay(long d)   { lastDailyDay = d; }

    public long getLastWeeklyWeek()        { return lastWeeklyWeek; }
    public void setLastWeeklyWeek(long w)   { lastWeeklyWeek = w; }

    /**
     * After removal, a later getOrCreate builds a fresh AVAILABLE entry with zeroed progress.
     */
    public void remove(String questId) { questProgress.remove(questId); }

    public QuestEntry getOrCreate(String questId) {
        QuestEntry entry = questProgress.get(questId);
        if (entry == null) {
            // Create entry based on quest objective count
            Quest quest = QuestData.findById(questId);
            // A quest that QuestData does not know gets a single objective slot.
            int objCount = quest != null ? quest.objectives().size() : 1;
            entry = new QuestEntry(objCount);
            // Overrides the constructor's LOCKED.
            entry.setStatus(Status.AVAILABLE);
            questProgress.put(questId, entry);
        }
        return entry;
    }

    /**
     * Returns null for an unknown ID, unlike getOrCreate.
     */
    public QuestEntry get(String questId) { return questProgress.get(questId); }

    public void put(String questId, QuestEntry entry) { questProgress.put(questId, entry); }

    public Set<String> getActiveQuestIds() {
        // A new set on every call, so changing it does not touch the stored entries.
        Set<String> active = new HashSet<>();
        for (var e : questProgress.entrySet()) {
            if (e.getValue().getStatus() == Status.ACTIVE) active.add(e.getKey());
        }
        return active;
    }

    public Set<String> getCompletedQuestIds() {
        Set<String> completed = new HashSet<>();
        for (var e : questProgress.entrySet()) {
            if (e.getValue().getStatus() == Status.COMPLETED) completed.add(e.getKey());
        }
        return completed;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, QuestEntry> getAll() { return questProgress; }

    // -- Persistence -----------------------------------------------------------

    public CompoundTag saveNBT() {
        // Each entry becomes a compound with id, status, progress, readyNotified and acceptGranted
        // under the "quests" list, and both timers are stored at the top level.
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (var entry : questProgress.entrySet()) {
            CompoundTag et = new CompoundTag();
            et.putString("id", entry.getKey());
            et.putString("status", entry.getValue().getStatus().name());
            int[] prog = entry.getValue().getProgressArray();
            int[] saveProg = new int[prog.length];
            System.arraycopy(prog, 0, saveProg, 0, prog.length);
            et.putIntArray("progress", saveProg);
            et.putBoolean("readyNotified", entry.getValue().isReadyNotified());
            et.putBoolean("acceptGranted", entry.getValue().isAcceptGranted());
            list.add(et);
        }
        tag.put("quests", list);
        tag.putLong("lastDailyDay",   lastDailyDay);
        tag.putLong("lastWeeklyWeek", lastWeeklyWeek);
        return tag;
    }

    /**
     * Clears everything first, so loading replaces the current state instead of merging into it.
     */
    public void loadNBT(CompoundTag tag) {
        questProgress.clear();
        lastDailyDay   = tag.getLong("lastDailyDay");
        lastWeeklyWeek = tag.getLong("lastWeeklyWeek");
        // If there is no quest list, the map stays empty but the timers read above are still set.
        if (!tag.contains("quests", 9)) return; // 9 = ListTag (TAG_LIST)
        ListTag list = tag.getList("quests", 10); // 10 = CompoundTag
        for (int i = 0; i < list.size(); i++) {
            CompoundTag et = list.getCompound(i);
            String id = et.getString("id");
            // valueOf throws IllegalArgumentException if the stored name matches no constant.
            Status status = Status.valueOf(et.getString("status"));
            int[] progress = et.getIntArray("progress");
            // Ensure progress array matches current quest definition
            Quest quest = QuestData.findById(id);
            // Arrays are only ever lengthened, never cut short. For example, saved [4] for a quest
            // that now has three objectives becomes [4, 0, 0], while a longer saved array is kept
            // as it is.
            int objCount = quest != null ? quest.objectives().size() : progress.length;
            if (progress.length < objCount) {
                int[] ext = new int[objCount];
                System.arraycopy(progress, 0, ext, 0, progress.length);
                progress = ext;
            }
            QuestEntry entry = new QuestEntry(status, progress);
            entry.setReadyNotified(et.getBoolean("readyNotified"));
            entry.setAcceptGranted(et.getBoolean("acceptGranted"));
            questProgress.put(id, entry);
        }
    }
}
