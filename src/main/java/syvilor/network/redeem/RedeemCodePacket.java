/*
 * Carries one redemption code string as a custom payload under the syvilor:redeem_code id. Its
 * codec caps the string at MAX_LENGTH characters both when writing and when reading.
 */
package syvilor.network.redeem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RedeemCodePacket(String code) implements CustomPacketPayload {

    public static final Type<RedeemCodePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "redeem_code"));

    public static final StreamCodec<FriendlyByteBuf, RedeemCodePacket> STREAM_CODEC =
            StreamCodec.of(RedeemCodePacket::encode, RedeemCodePacket::decode);

    /**
     * One cap serves both encode and decode: writeUtf fails on a longer code and readUtf rejects
     * one.
     */
    public static final int MAX_LENGTH = 64;

    private static void encode(FriendlyByteBuf buf, RedeemCodePacket packet) {
        buf.writeUtf(packet.code, MAX_LENGTH);
    }

    private static RedeemCodePacket decode(FriendlyByteBuf buf) {
        return new RedeemCodePacket(buf.readUtf(MAX_LENGTH));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
