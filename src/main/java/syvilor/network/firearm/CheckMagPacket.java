/*
 * Payload with no fields, registered under the id syvilor:check_mag.
 */
package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CheckMagPacket() implements CustomPacketPayload {

    public static final CheckMagPacket INSTANCE = new CheckMagPacket();

    public static final Type<CheckMagPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "check_mag")
    );

    /**
     * The encoder ignores its arguments and writes no bytes, and the decoder always returns
     * INSTANCE, so the packet's arrival alone carries the request.
     */
    public static final StreamCodec<FriendlyByteBuf, CheckMagPacket> STREAM_CODEC =
        StreamCodec.of((buf, p) -> {}, buf -> INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
