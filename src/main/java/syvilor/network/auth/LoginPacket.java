/*
 * Carries the typed password as one length-prefixed UTF-8 string; the codec reads it straight back
 * into a new record, and type() returns TYPE so it is dispatched under syvilor:login.
 */
package syvilor.network.auth;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Password typed on the login screen. The server checks it against the web backend.
 */
public record LoginPacket(String password) implements CustomPacketPayload {

    public static final Type<LoginPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "login"));

    /**
     * The default writeUtf and readUtf cap of 32767 characters bounds how long a password can be
     * on the wire.
     */
    public static final StreamCodec<FriendlyByteBuf, LoginPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> buf.writeUtf(packet.password),
                    buf -> new LoginPacket(buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
