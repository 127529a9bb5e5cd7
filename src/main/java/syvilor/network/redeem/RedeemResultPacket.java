/*
 * Carries a success flag and a message string under syvilor:redeem_result. They are written as one
 * boolean byte followed by a UTF string capped at 256 characters.
 */
package syvilor.network.redeem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RedeemResultPacket(boolean success, String message) implements CustomPacketPayload {

    public static final Type<RedeemResultPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "redeem_result"));

    public static final StreamCodec<FriendlyByteBuf, RedeemResultPacket> STREAM_CODEC =
            StreamCodec.of(RedeemResultPacket::encode, RedeemResultPacket::decode);

    /**
     * This cap is private and separate from the request packet's 64. Encoding a message longer
     * than 256 characters fails, so result texts must stay within it.
     */
    private static final int MAX_LENGTH = 256;

    private static void encode(FriendlyByteBuf buf, RedeemResultPacket packet) {
        // The boolean goes before the message, and decode reads them in the same order. Swapping
        // either side would misread the stream.
        buf.writeBoolean(packet.success);
        buf.writeUtf(packet.message, MAX_LENGTH);
    }

    private static RedeemResultPacket decode(FriendlyByteBuf buf) {
        return new RedeemResultPacket(buf.readBoolean(), buf.readUtf(MAX_LENGTH));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
