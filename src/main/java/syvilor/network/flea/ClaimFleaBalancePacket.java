/*
 * Sends a flea-market balance payout request that has no fields. Only its arrival matters, so
 * every send reuses one shared instance.
 */
package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to pay the seller's pending flea-market balance out. Carries no data.
 */
public record ClaimFleaBalancePacket() implements CustomPacketPayload {

    /**
     * Decoding returns this same object, so every received copy is identical.
     */
    public static final ClaimFleaBalancePacket INSTANCE = new ClaimFleaBalancePacket();

    public static final Type<ClaimFleaBalancePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "claim_flea_balance"));

    /**
     * StreamCodec.unit writes no bytes and always decodes to INSTANCE, so the payload body is
     * empty.
     */
    public static final StreamCodec<FriendlyByteBuf, ClaimFleaBalancePacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
