/*
 * Turns a list of kill records into a count followed by one fixed-order run of fields per kill,
 * and back into an ArrayList of RaidKillEntry on decode.
 */
package syvilor.network.raid;

import syvilor.raid.RaidKillEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Every kill the player made in the current raid, for the ended-raid kill list.
 */
public record RaidKillListPayload(List<RaidKillEntry> kills) implements CustomPacketPayload {

    public static final Type<RaidKillListPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "raid_kill_list"));

    public static final StreamCodec<FriendlyByteBuf, RaidKillListPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeCollection(p.kills, RaidKillListPayload::writeEntry),
            buf -> new RaidKillListPayload(buf.readCollection(ArrayList::new, RaidKillListPayload::readEntry)));

    private static void writeEntry(FriendlyByteBuf buf, RaidKillEntry e) {
        buf.writeVarInt(e.orderNumber());
        // A null can't be written as a UTF string, so each missing text field is sent as an empty
        // string. After decoding, zone, target, faction and weapon are "" and never null.
        buf.writeUtf(e.zoneName() == null ? "" : e.zoneName());
        buf.writeVarInt(e.timeSeconds());
        buf.writeUtf(e.targetName() == null ? "" : e.targetName());
        buf.writeVarInt(e.targetLevel());
        buf.writeUtf(e.targetFaction() == null ? "" : e.targetFaction());
        // Distance is written as a full eight-byte double, so fractional values arrive unchanged.
        buf.writeDouble(e.distance());
        buf.writeUtf(e.weaponName() == null ? "" : e.weaponName());
    }

    private static RaidKillEntry readEntry(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so the reads follow writeEntry's order
        // exactly. A new field must go at the same position in both methods.
        return new RaidKillEntry(buf.readVarInt(), buf.readUtf(), buf.readVarInt(), buf.readUtf(),
                buf.readVarInt(), buf.readUtf(), buf.readDouble(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
