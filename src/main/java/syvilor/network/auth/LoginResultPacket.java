/*
 * Sends a login outcome as a boolean then a string; encode and decode are private helpers fed to
 * StreamCodec.of, and type() returns TYPE so the receiver dispatches it under
 * syvilor:login_result.
 */
package syvilor.network.auth;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Result of a login attempt sent back to the client, as a success flag plus a message.
 */
public record LoginResultPacket(boolean success, String message) implements CustomPacketPayload {

    public static final Type<LoginResultPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "login_result"));

    public static final StreamCodec<FriendlyByteBuf, LoginResultPacket> STREAM_CODEC =
            StreamCodec.of(LoginResultPacket::encode, LoginResultPacket::decode);

    /**
     * Writes the flag before the message; decode must read them in this same order, or the boolean
     * would be taken from the string's length prefix.
     */
    private static void encode(FriendlyByteBuf buf, LoginResultPacket packet) {
        buf.writeBoolean(packet.success);
        buf.writeUtf(packet.message);
    }

    private static LoginResultPacket decode(FriendlyByteBuf buf) {
        return new LoginResultPacket(buf.readBoolean(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
