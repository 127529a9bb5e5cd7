/*
 * Sends a player's stance to clients, tagged with that player's UUID so a receiver can tell whose
 * stance it is, its own or a tracked player's.
 */
package syvilor.network.stance;

import syvilor.stance.StanceType;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A player's stance, sent to that player and to those tracking them.
 */
public record SyncStancePacket(UUID playerUuid, StanceType stance) implements CustomPacketPayload {

    public static final Type<SyncStancePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_stance"));

    public static final StreamCodec<FriendlyByteBuf, SyncStancePacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The UUID goes first as two longs and the stance ordinal second; the decoder
                // reads them in that same order.
                buf.writeUUID(p.playerUuid);
                buf.writeEnum(p.stance);
            },
            buf -> new SyncStancePacket(buf.readUUID(), buf.readEnum(StanceType.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
