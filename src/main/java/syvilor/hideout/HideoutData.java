/*
 * Keeps one player's hideout state in memory and converts it to and from NBT. Levels pass through
 * setModuleLevel's clamp both when set and when loaded. Craft jobs store an absolute wall-clock
 * end time, so time left is always measured against the current clock and keeps running while the
 * data is not loaded. load must rebuild everything from the tag, since it clears all three
 * collections first.
 */
package syvilor.hideout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * A player's hideout: the level of every module (the stash starts at level 1, everything else
 * unbuilt at 0), running craft jobs and the last recipe finished in each module.
 */
public class HideoutData {

    /** A running craft, finished once the wall-clock time reaches endTimeMs. */
    public record CraftJob(String recipeId, long endTimeMs, int durationSeconds) {

        public boolean isFinished(long now) {
            return now >= endTimeMs;
        }

        /** Whole seconds left, rounded up, 0 once finished. */
        public int getRemainingSeconds(long now) {
            // Adding 999 before dividing rounds up: 1500 ms left gives 2, 1000 gives 1; once past
            // the end, e.g. -2000 gives -1, which the max lifts to 0.
            return (int) Math.max(0L, (endTimeMs - now + 999L) / 1000L);
        }
    }

    /**
     * A module missing from the map reads as level 0 through getOrDefault, and adds nothing to
     * getTotalLevel.
     */
    private final Map<HideoutModuleType, Integer> levels = new EnumMap<>(HideoutModuleType.class);
    /**
     * Handed out live by getCraftJobs, in the order jobs were added.
     */
    private final List<CraftJob> craftJobs = new ArrayList<>();
    private final Map<HideoutModuleType, String> lastCompletedCraftRecipes = new EnumMap<>(HideoutModuleType.class);

    public HideoutData() {
        levels.put(HideoutModuleType.STASH, 1);
    }

    public int getModuleLevel(HideoutModuleType type) {
        return levels.getOrDefault(type, 0);
    }

    public void setModuleLevel(HideoutModuleType type, int level) {
        // For a type whose getMaxLevel is 3, a level of 5 stores 3 and -1 stores 0.
        levels.put(type, Math.max(0, Math.min(level, type.getMaxLevel())));
    }

    /** The level an upgrade would reach, or 0 when the module is already at its maximum. */
    public int getNextLevel(HideoutModuleType type) {
        int level = getModuleLevel(type);
        // A real next level is at least 1, so 0 can mark "no upgrade": with a max of 3, level 2
        // gives 3 and level 3 gives 0.
        return level >= type.getMaxLevel() ? 0 : level + 1;
    }

    /** Sum of all module levels. */
    public int getTotalLevel() {
        int total = 0;
        for (int level : levels.values()) total += level;
        return total;
    }

    public List<CraftJob> getCraftJobs() {
        return craftJobs;
    }

    public void addCraftJob(String recipeId, int durationSeconds) {
        // Multiplying by 1000L makes the product a long, so long durations do not overflow int.
        craftJobs.add(new CraftJob(recipeId, System.currentTimeMillis() + durationSeconds * 1000L, durationSeconds));
    }

    public void removeCraftJob(CraftJob job) {
        // Record equality matches on recipe, end time and duration, so the first equal job is
        // removed.
        craftJobs.remove(job);
    }

    public String getLastCompletedCraftRecipe(HideoutModuleType module) {
        // Null when no craft has finished in that module yet.
        return lastCompletedCraftRecipes.get(module);
    }

    public void setLastCompletedCraftRecipe(HideoutModuleType module, String recipeId) {
        lastCompletedCraftRecipes.put(module, recipeId);
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        CompoundTag levelTag = new CompoundTag();
        levels.forEach((type, level) -> levelTag.putInt(type.getSerializedName(), level));
        tag.put("levels", levelTag);
        ListTag jobs = new ListTag();
        for (CraftJob job : craftJobs) {
            CompoundTag jobTag = new CompoundTag();
            jobTag.putString("recipe", job.recipeId());
            // The absolute end time is saved, not the time left.
            jobTag.putLong("end", job.endTimeMs());
            jobTag.putInt("duration", job.durationSeconds());
            jobs.add(jobTag);
        }
        tag.put("jobs", jobs);
        CompoundTag last = new CompoundTag();
        lastCompletedCraftRecipes.forEach((type, recipe) -> last.putString(type.getSerializedName(), recipe));
        tag.put("lastCrafts", last);
        return tag;
    }

    /** Replaces this data with the saved state; unknown module names are skipped. */
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        levels.clear();
        craftJobs.clear();
        lastCompletedCraftRecipes.clear();
        // Re-seeded before reading, so a tag without a STASH entry still leaves the stash at level
        // 1.
        levels.put(HideoutModuleType.STASH, 1);
        CompoundTag levelTag = tag.getCompound("levels");
        for (String key : levelTag.getAllKeys()) {
            HideoutModuleType type = HideoutModuleType.byName(key);
            // Loaded levels are clamped like any other set.
            if (type != null) setModuleLevel(type, levelTag.getInt(key));
        }
        for (Tag t : tag.getList("jobs", Tag.TAG_COMPOUND)) {
            CompoundTag jobTag = (CompoundTag) t;
            craftJobs.add(new CraftJob(jobTag.getString("recipe"), jobTag.getLong("end"), jobTag.getInt("duration")));
        }
        CompoundTag last = tag.getCompound("lastCrafts");
        for (String key : last.getAllKeys()) {
            HideoutModuleType type = HideoutModuleType.byName(key);
            if (type != null) lastCompletedCraftRecipes.put(type, last.getString(key));
        }
    }
}
