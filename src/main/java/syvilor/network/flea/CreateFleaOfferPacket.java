/*
 * Sends a new listing request to the server, naming a stash cell and the quantity, unit price and
 * duration to list. The five numbers travel as variable-length integers.
 */
package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Lists {@code quantity} units of the stash item at (stashX, stashY) at pricePerUnit for
 * durationHours. The server checks every value.
 */
public record CreateFleaOfferPacket(int stashX, int stashY, int quantity, long pricePerUnit, int durationHours)
        implements CustomPacketPayload {

    public static final Type<CreateFleaOfferPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "create_flea_offer"));

    /**
     * The writer and reader must keep the same order: stashX, stashY, quantity, price, then
     * duration.
     */
    public static final StreamCodec<FriendlyByteBuf, CreateFleaOfferPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // VarInts make small grid coordinates cost one byte each. A negative value is
                // still encoded, but it takes the full five bytes.
                buf.writeVarInt(p.stashX);
                buf.writeVarInt(p.stashY);
                buf.writeVarInt(p.quantity);
                // The price is the only long here and goes as a VarLong, so for example a price of
                // 100 takes one byte and a very large price takes up to ten.
                buf.writeVarLong(p.pricePerUnit);
                buf.writeVarInt(p.durationHours);
            },
            buf -> new CreateFleaOfferPacket(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarLong(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
