/*
 * Holds no fields: StreamCodec.unit writes no bytes and always decodes to the shared INSTANCE, and
 * type() returns TYPE so the client recognises it under syvilor:open_register_screen.
 */
package syvilor.network.auth;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the client to open the register screen. Carries no data; receiving it is the signal.
 */
public record OpenRegisterScreenPacket() implements CustomPacketPayload {

    /**
     * One shared instance serves every send, since a fieldless record carries nothing that could
     * differ.
     */
    public static final OpenRegisterScreenPacket INSTANCE = new OpenRegisterScreenPacket();

    public static final Type<OpenRegisterScreenPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_register_screen"));

    public static final StreamCodec<FriendlyByteBuf, OpenRegisterScreenPacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
