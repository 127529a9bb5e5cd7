/*
 * Serializes a flea offer query. encode writes the own-offers flag, then page and page size as
 * var-ints, then five strings, and decode reads them back in exactly that order. Moving a field on
 * one side only would shift every field after it.
 */
package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks for one page of flea offers, or for the sender's own offers when myOffers is set. The
 * category, sub-category and sort are enum names; an empty sub-category or item id means no
 * filter.
 */
public record RequestFleaOffersPacket(
        boolean myOffers,
        int page,
        int pageSize,
        String search,
        String category,
        String subCategory,
        String itemId,
        String sort
) implements CustomPacketPayload {

    public static final Type<RequestFleaOffersPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "request_flea_offers"));

    public static final StreamCodec<FriendlyByteBuf, RequestFleaOffersPacket> STREAM_CODEC =
            StreamCodec.of(RequestFleaOffersPacket::encode, RequestFleaOffersPacket::decode);

    private static void encode(FriendlyByteBuf buf, RequestFleaOffersPacket p) {
        buf.writeBoolean(p.myOffers);
        // Var-ints are short for small non-negative numbers; a negative page still round-trips but
        // takes five bytes.
        buf.writeVarInt(p.page);
        buf.writeVarInt(p.pageSize);
        // Each null string is written as an empty one, so none of the five decoded strings is null
        // and an absent filter arrives as the empty string.
        buf.writeUtf(p.search == null ? "" : p.search);
        buf.writeUtf(p.category == null ? "" : p.category);
        buf.writeUtf(p.subCategory == null ? "" : p.subCategory);
        buf.writeUtf(p.itemId == null ? "" : p.itemId);
        buf.writeUtf(p.sort == null ? "" : p.sort);
    }

    private static RequestFleaOffersPacket decode(FriendlyByteBuf buf) {
        return new RequestFleaOffersPacket(buf.readBoolean(), buf.readVarInt(), buf.readVarInt(),
                buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
