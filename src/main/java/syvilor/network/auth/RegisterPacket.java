/*
 * Carries the chosen password as one length-prefixed UTF-8 string, read back into a new record;
 * type() returns TYPE so it is dispatched under syvilor:register.
 */
package syvilor.network.auth;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Password chosen on the register screen. The server creates the account through the web backend.
 */
public record RegisterPacket(String password) implements CustomPacketPayload {

    public static final Type<RegisterPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "register"));

    /**
     * The wire form matches LoginPacket exactly, so only the payload id tells a register from a
     * login.
     */
    public static final StreamCodec<FriendlyByteBuf, RegisterPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> buf.writeUtf(packet.password),
                    buf -> new RegisterPacket(buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
