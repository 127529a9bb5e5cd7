/*
 * Empty custom payload on the request_messages channel whose arrival alone is the signal; its
 * codec writes no bytes and builds a fresh instance on read.
 */
package syvilor.network.message;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestMessagesPacket() implements CustomPacketPayload {

    public static final Type<RequestMessagesPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "request_messages"));

    /**
     * The encoder ignores its arguments and the decoder consumes nothing, so the payload body is
     * always zero bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestMessagesPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {},
                    buf -> new RequestMessagesPacket()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
