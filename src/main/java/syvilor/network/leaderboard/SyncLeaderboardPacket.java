/*
 * Sends the ranked rows for one metric from server to client. Row.of copies a LeaderboardData
 * entry into a flat row. writeRow and readRow move each row field by field in one fixed order. The
 * list is prefixed with its size by writeCollection and rebuilt as an ArrayList on read.
 */
package syvilor.network.leaderboard;

import syvilor.leaderboard.LeaderboardData;
import syvilor.leaderboard.LeaderboardMetric;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The top of the leaderboard for one metric, best first.
 */
public record SyncLeaderboardPacket(LeaderboardMetric metric, List<Row> rows) implements CustomPacketPayload {

    /** One ranked player, with the numbers the ranking table shows. */
    public record Row(UUID uuid, String name, int level, int kills, int killsPmc, int killsScav,
                      int raids, int survived, float killDeath) {
        public static Row of(LeaderboardData.Entry e) {
            // The casts narrow the entry's three kill counts to int so they can go out as VarInts.
            return new Row(e.uuid(), e.name(), e.level(), (int) e.kills(), (int) e.killsPmc(), (int) e.killsScav(),
                    e.raids(), e.survived(), e.killDeath());
        }
    }

    public static final Type<SyncLeaderboardPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_leaderboard"));

    public static final StreamCodec<FriendlyByteBuf, SyncLeaderboardPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeEnum(p.metric);
                // The row count is written first as a VarInt, then each row through writeRow.
                buf.writeCollection(p.rows, SyncLeaderboardPacket::writeRow);
            },
            buf -> new SyncLeaderboardPacket(buf.readEnum(LeaderboardMetric.class),
                    buf.readCollection(ArrayList::new, SyncLeaderboardPacket::readRow)));

    /**
     * The field order here must match readRow exactly. A VarInt takes fewer bytes for small
     * counts, and a negative value takes the full five bytes.
     */
    private static void writeRow(FriendlyByteBuf buf, Row r) {
        buf.writeUUID(r.uuid());
        buf.writeUtf(r.name());
        buf.writeVarInt(r.level());
        buf.writeVarInt(r.kills());
        buf.writeVarInt(r.killsPmc());
        buf.writeVarInt(r.killsScav());
        buf.writeVarInt(r.raids());
        buf.writeVarInt(r.survived());
        buf.writeFloat(r.killDeath());
    }

    private static Row readRow(FriendlyByteBuf buf) {
        return new Row(buf.readUUID(), buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readFloat());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
