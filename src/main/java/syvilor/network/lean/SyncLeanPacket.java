/*
 * Pairs a player's uuid with their LeanState, so a receiving client can apply the lean to the
 * right player, itself or another.
 */
package syvilor.network.lean;

import syvilor.lean.LeanState;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A player's lean, sent to that player and to those tracking them.
 */
public record SyncLeanPacket(UUID playerUuid, LeanState lean) implements CustomPacketPayload {

    public static final Type<SyncLeanPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_lean"));

    /**
     * The uuid is written before the enum ordinal and read back in that same order; reordering
     * either side breaks decoding.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncLeanPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUUID(p.playerUuid);
                buf.writeEnum(p.lean);
            },
            buf -> new SyncLeanPacket(buf.readUUID(), buf.readEnum(LeanState.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
