/*
 * Sends one flea offer id from client to server as a withdrawal request. The packet carries no
 * proof of ownership; it holds nothing but the id.
 */
package syvilor.network.flea;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to withdraw one of the sender's own offers.
 */
public record CancelFleaOfferPacket(UUID offerId) implements CustomPacketPayload {

    public static final Type<CancelFleaOfferPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "cancel_flea_offer"));

    /**
     * The only field is the id, written as a fixed 16-byte UUID and read back in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, CancelFleaOfferPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUUID(p.offerId),
            buf -> new CancelFleaOfferPacket(buf.readUUID()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
