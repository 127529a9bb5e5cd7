/*
 * Mirrors LoginResultPacket: a boolean then a string, written by the private encode and read by
 * decode through StreamCodec.of, with type() returning TYPE under syvilor:register_result.
 */
package syvilor.network.auth;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Result of a register attempt sent back to the client, as a success flag plus a message.
 */
public record RegisterResultPacket(boolean success, String message) implements CustomPacketPayload {

    public static final Type<RegisterResultPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "register_result"));

    public static final StreamCodec<FriendlyByteBuf, RegisterResultPacket> STREAM_CODEC =
            StreamCodec.of(RegisterResultPacket::encode, RegisterResultPacket::decode);

    /**
     * The flag goes first and the message second; decode reads in the same order, so changing one
     * side alone would misread every packet.
     */
    private static void encode(FriendlyByteBuf buf, RegisterResultPacket packet) {
        buf.writeBoolean(packet.success);
        buf.writeUtf(packet.message);
    }

    private static RegisterResultPacket decode(FriendlyByteBuf buf) {
        return new RegisterResultPacket(buf.readBoolean(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
