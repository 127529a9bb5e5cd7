/*
 * Payload with no fields: its arrival alone asks the server to cancel the sender's running
 * consumable timer.
 */
package syvilor.network.eating;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the server to cancel the sender's eating, drinking or healing timer. Carries no data.
 */
public record CancelEatingPacket() implements CustomPacketPayload {

    /**
     * Single shared value, since every instance would be equal.
     */
    public static final CancelEatingPacket INSTANCE = new CancelEatingPacket();

    public static final Type<CancelEatingPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "cancel_eating"));

    /**
     * A unit codec writes no bytes and always decodes to INSTANCE.
     */
    public static final StreamCodec<FriendlyByteBuf, CancelEatingPacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
