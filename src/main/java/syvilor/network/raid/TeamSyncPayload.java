/*
 * Sends a list of UUIDs as a var-int count followed by each UUID as two longs, and decodes them
 * into an ArrayList in the same order.
 */
package syvilor.network.raid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The player's squad mates in the raid, by uuid; the player is not in the list.
 */
public record TeamSyncPayload(List<UUID> teammates) implements CustomPacketPayload {

    public static final Type<TeamSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "team_sync"));

    /**
     * Each UUID costs sixteen bytes, so three teammates take one count byte plus 48 bytes, 49 in
     * all. An empty list is a single zero byte.
     */
    public static final StreamCodec<FriendlyByteBuf, TeamSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeCollection(p.teammates, FriendlyByteBuf::writeUUID),
            buf -> new TeamSyncPayload(buf.readCollection(ArrayList::new, FriendlyByteBuf::readUUID)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
