/*
 * Keeps one saved record per player, held in a map by UUID inside an object stored with the
 * overworld's data. record() reads the player's reputation attachment, builds a fresh Entry,
 * replaces any earlier one and marks the data dirty so the game writes it out. top() and entryOf()
 * read from the same stored instance that get() returns, and save() and load() turn the map into
 * an NBT list under "entries" and back.
 */
package syvilor.leaderboard;

import syvilor.attachments.ModAttachments;
import syvilor.reputation.ReputationData;
import syvilor.reputation.StatKeys;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every player's latest standing, saved with the overworld's data so offline players stay on the
 * board. A player's entry is refreshed from their progression whenever it is synced.
 */
public class LeaderboardData extends SavedData {

    /**
     * Key under which the overworld's data storage keeps this object; a different name would find
     * no saved board and start empty.
     */
    private static final String NAME = "syvilor_leaderboard";

    /** One player's numbers as last recorded. */
    public record Entry(UUID uuid, String name, int level, long kills, long killsPmc, long killsScav,
                        int raids, int survived, int deaths, int playTimeSeconds) {

        /** Kills per death; with no deaths, the kill count. */
        public float killDeath() {
            // Example: 12 kills and 5 deaths give 2.4; 12 kills and 0 deaths give 12.
            return deaths <= 0 ? kills : (float) kills / deaths;
        }

        /** Share of raids survived, 0 without raids. */
        public float survivalRate() {
            // Example: 3 survived out of 4 raids gives 0.75.
            return raids <= 0 ? 0f : (float) survived / raids;
        }

        /**
         * Sort key used by top(); the switch has no default, so each new LeaderboardMetric
         * constant needs its own case here.
         */
        public double value(LeaderboardMetric metric) {
            return switch (metric) {
                case LEVEL -> level;
                case KILLS -> kills;
                case KILLS_PMC -> killsPmc;
                case KILLS_SCAV -> killsScav;
                case KD -> killDeath();
                case RAIDS -> raids;
                case SURVIVAL -> survivalRate();
                case PLAYTIME -> playTimeSeconds;
            };
        }
    }

    /**
     * Keyed by UUID, so a player has at most one entry and each record replaces the previous one.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();

    public static LeaderboardData get(MinecraftServer server) {
        // Loads the saved board on first use, or creates an empty one when nothing was saved, and
        // returns that same instance on later calls.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(LeaderboardData::new, LeaderboardData::load, null), NAME);
    }

    /** Refreshes the player's entry from their progression. */
    public static void record(ServerPlayer player) {
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        if (rep == null) return;
        // Deaths are not counted directly but are inferred from raids that ended in no other way.
        // Example: 10 raids, 6 survived, 1 left and 1 run-through give 2 deaths. The result is
        // clamped at 0 so it can never be negative.
        int deaths = Math.max(0, rep.getRaidCount() - rep.getRaidSurvivedCount() - rep.getRaidLeftCount()
                - (int) rep.stat(StatKeys.RUN_THROUGHS));
        Entry entry = new Entry(player.getUUID(), player.getGameProfile().getName(), rep.getLevel(),
                rep.getKillsCount(), rep.stat(StatKeys.KILLS_PMC), rep.stat(StatKeys.KILLS_SCAV),
                rep.getRaidCount(), rep.getRaidSurvivedCount(), deaths, rep.getPlayTimeSeconds());
        // Marking the data dirty makes the storage write it on the next save; without this call
        // the new entry would be lost on restart.
        LeaderboardData data = get(player.server);
        data.entries.put(entry.uuid(), entry);
        data.setDirty();
    }

    /** The best {@code limit} entries by the metric, highest first. */
    public static List<Entry> top(MinecraftServer server, LeaderboardMetric metric, int limit) {
        List<Entry> sorted = new ArrayList<>(get(server).entries.values());
        // Ties on the metric fall back to the player name in ascending order, so the order stays
        // stable between calls.
        sorted.sort(Comparator.comparingDouble((Entry e) -> e.value(metric)).reversed()
                .thenComparing(Entry::name));
        // The limit is clamped to the list size: a negative limit gives an empty list, and a limit
        // above the entry count gives every entry.
        return sorted.subList(0, Math.min(Math.max(0, limit), sorted.size()));
    }

    /** A player's entry, or null if they were never recorded. */
    public static Entry entryOf(MinecraftServer server, UUID player) {
        return get(server).entries.get(player);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Entry e : entries.values()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("uuid", e.uuid());
            t.putString("name", e.name());
            t.putInt("level", e.level());
            t.putLong("kills", e.kills());
            t.putLong("killsPmc", e.killsPmc());
            t.putLong("killsScav", e.killsScav());
            t.putInt("raids", e.raids());
            t.putInt("survived", e.survived());
            t.putInt("deaths", e.deaths());
            t.putInt("playTime", e.playTimeSeconds());
            list.add(t);
        }
        tag.put("entries", list);
        return tag;
    }

    private static LeaderboardData load(CompoundTag tag, HolderLookup.Provider registries) {
        LeaderboardData data = new LeaderboardData();
        // Key names read here must match those written in save(), or fields come back empty.
        for (Tag raw : tag.getList("entries", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) raw;
            Entry e = new Entry(t.getUUID("uuid"), t.getString("name"), t.getInt("level"), t.getLong("kills"),
                    t.getLong("killsPmc"), t.getLong("killsScav"), t.getInt("raids"), t.getInt("survived"),
                    t.getInt("deaths"), t.getInt("playTime"));
            data.entries.put(e.uuid(), e);
        }
        return data;
    }
}
