/*
 * Sends a purchase request that names a flea-market offer by its id together with how many units
 * to take. Which offer exists and what it costs is known only on the receiving side.
 */
package syvilor.network.flea;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to buy {@code quantity} units of an offer.
 */
public record BuyFleaOfferPacket(UUID offerId, int quantity) implements CustomPacketPayload {

    public static final Type<BuyFleaOfferPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "buy_flea_offer"));

    public static final StreamCodec<FriendlyByteBuf, BuyFleaOfferPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // writeUUID sends the id as two longs, so it always takes 16 bytes.
                buf.writeUUID(p.offerId);
                // The quantity is a VarInt, so small counts cost one byte. The codec itself
                // accepts any int, including zero or negative values.
                buf.writeVarInt(p.quantity);
            },
            buf -> new BuyFleaOfferPacket(buf.readUUID(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
