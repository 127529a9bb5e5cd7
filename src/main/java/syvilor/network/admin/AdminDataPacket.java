/*
 * Ships the admin panel's whole snapshot in one payload: players, raid instances, config entries,
 * bans and loot tables, with each loot table nesting a list of entries. encode writes each list
 * with writeCollection, a VarInt size followed by the elements, and decode reads them back with
 * readList in the same order. The nested records only hold values; all byte layout lives in encode
 * and decode, whose field orders must mirror each other exactly.
 */
package syvilor.network.admin;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * State the admin panel renders. Five lists — players, raid instances,
 * editable config entries, bans and loot tables.
 */
public record AdminDataPacket(
        List<PlayerInfo> players,
        List<MatchInfo> matches,
        List<ConfigEntry> configs,
        List<BanInfo> bans,
        List<LootTableInfo> lootTables
) implements CustomPacketPayload {

    public static final Type<AdminDataPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_data"));

    public static final StreamCodec<FriendlyByteBuf, AdminDataPacket> STREAM_CODEC = StreamCodec.of(
            AdminDataPacket::encode,
            AdminDataPacket::decode
    );

    private static void encode(FriendlyByteBuf buf, AdminDataPacket p) {
        // This write order is the wire layout for PlayerInfo: 25 fields mixing UUID, UTF, VarInt,
        // fixed Int, Float and boolean, and the decoder must use the same reader type at each
        // position.
        buf.writeCollection(p.players, (b, e) -> {
            b.writeUUID(e.uuid);
            b.writeUtf(e.name);
            b.writeVarInt(e.ping);
            b.writeUtf(e.dimension);
            b.writeBoolean(e.inRaid);
            b.writeVarInt(e.raidRemaining);
            b.writeVarInt(e.rubles);
            b.writeVarInt(e.level);
            b.writeUtf(e.faction);
            b.writeVarInt(e.totalXp);
            b.writeVarInt(e.xpInLevel);
            b.writeVarInt(e.xpForNext);
            // Reputation, health, energy and hydration are floats, unlike the surrounding VarInts,
            // so decode must use readFloat at the matching positions.
            b.writeFloat(e.reputation);
            b.writeVarInt(e.raids);
            b.writeVarInt(e.kills);
            b.writeFloat(e.health);
            b.writeFloat(e.maxHealth);
            b.writeUtf(e.gameMode);
            // Coordinates are fixed four-byte ints, so x, y and z each cost four bytes whether
            // small or negative, and decode must use readInt for them.
            b.writeInt(e.x);
            b.writeInt(e.y);
            b.writeInt(e.z);
            b.writeVarInt(e.survived);
            b.writeFloat(e.energy);
            b.writeFloat(e.hydration);
            b.writeVarInt(e.edition);
        });
        buf.writeCollection(p.matches, (b, e) -> {
            b.writeUtf(e.instance);
            b.writeUtf(e.map);
            b.writeVarInt(e.players);
            b.writeVarInt(e.maxTeams);
            b.writeVarInt(e.elapsedSeconds);
            b.writeBoolean(e.open);
        });
        buf.writeCollection(p.configs, (b, e) -> {
            b.writeUtf(e.key);
            b.writeUtf(e.category);
            b.writeUtf(e.value);
            // min and max are sent as doubles whatever floating says; the flag travels separately
            // after them.
            b.writeDouble(e.min);
            b.writeDouble(e.max);
            b.writeBoolean(e.floating);
        });
        buf.writeCollection(p.bans, (b, e) -> {
            b.writeUUID(e.uuid);
            b.writeUtf(e.name);
            b.writeUtf(e.reason);
            b.writeUtf(e.bannedBy);
            b.writeLong(e.bannedAt);
        });
        buf.writeCollection(p.lootTables, (b, t) -> {
            b.writeUtf(t.containerName);
            // Each loot table nests its own collection, so two tables with 3 and 0 entries write
            // count 2, the first name, 3, three entries, the second name, then 0.
            b.writeCollection(t.entries, (be, e) -> {
                be.writeUtf(e.kind);
                be.writeUtf(e.item);
                be.writeVarInt(e.countMin);
                be.writeVarInt(e.countMax);
                be.writeVarInt(e.chance);
            });
        });
    }

    private static AdminDataPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads run in exactly the
        // written order: UUID, name, ping, dimension and so on, through edition as the 25th.
        List<PlayerInfo> players = buf.readList(b -> new PlayerInfo(
                b.readUUID(), b.readUtf(), b.readVarInt(), b.readUtf(),
                b.readBoolean(), b.readVarInt(), b.readVarInt(),
                b.readVarInt(), b.readUtf(),
                b.readVarInt(), b.readVarInt(), b.readVarInt(),
                b.readFloat(),
                b.readVarInt(), b.readVarInt(),
                b.readFloat(), b.readFloat(),
                b.readUtf(),
                b.readInt(), b.readInt(), b.readInt(),
                b.readVarInt(), b.readFloat(), b.readFloat(), b.readVarInt()));
        List<MatchInfo> matches = buf.readList(b -> new MatchInfo(
                b.readUtf(), b.readUtf(), b.readVarInt(), b.readVarInt(),
                b.readVarInt(), b.readBoolean()));
        List<ConfigEntry> configs = buf.readList(b -> new ConfigEntry(
                b.readUtf(), b.readUtf(), b.readUtf(),
                b.readDouble(), b.readDouble(), b.readBoolean()));
        List<BanInfo> bans = buf.readList(b -> new BanInfo(
                b.readUUID(), b.readUtf(), b.readUtf(), b.readUtf(),
                b.readLong()));
        // The inner readList mirrors the nested writeCollection, consuming each table's entry
        // count and entries before moving to the next table.
        List<LootTableInfo> lootTables = buf.readList(b -> new LootTableInfo(
                b.readUtf(),
                b.readList(be -> new LootEntryInfo(
                        be.readUtf(), be.readUtf(),
                        be.readVarInt(), be.readVarInt(), be.readVarInt()))));
        // Any mismatch in count or type between encode and decode shifts every later read, so the
        // packet would decode into wrong values or fail.
        return new AdminDataPacket(players, matches, configs, bans, lootTables);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The component order here equals the decode read order, which is what lets decode build the
     * record positionally.
     */
    public record PlayerInfo(
            UUID uuid, String name, int ping, String dimension,
            boolean inRaid, int raidRemaining, int rubles,
            int level, String faction,
            int totalXp, int xpInLevel, int xpForNext,
            float reputation,
            int raids, int kills,
            float health, float maxHealth,
            String gameMode,
            int x, int y, int z,
            int survived, float energy, float hydration,
            int edition) {}

    public record MatchInfo(
            String instance, String map, int players, int maxTeams,
            int elapsedSeconds, boolean open
    ) {}

    public record ConfigEntry(
            String key, String category, String value,
            double min, double max, boolean floating
    ) {}

    public record BanInfo(
            UUID uuid, String name, String reason, String bannedBy, long bannedAt
    ) {}

    /**
     * One loot-table snapshot, keyed by {@code containerName}.
     */
    public record LootTableInfo(String containerName, java.util.List<LootEntryInfo> entries) {}

    public record LootEntryInfo(
            String kind, String item, int countMin, int countMax, int chance
    ) {}
}
