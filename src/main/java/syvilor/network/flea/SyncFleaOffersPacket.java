/*
 * Serializes a list of flea offer views with paging figures. encode writes the own-offers flag, a
 * row count, nine fields per row, and finally the page, page count and result count. decode reads
 * them in the same order into new FleaOfferView records.
 */
package syvilor.network.flea;

import syvilor.flea.FleaOfferStatus;
import syvilor.flea.FleaOfferView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * One page of browse results, or the sender's whole own-offer list when myOffers is set, with the
 * page number, page count and result count.
 */
public record SyncFleaOffersPacket(
        boolean myOffers,
        List<FleaOfferView> rows,
        int page,
        int totalPages,
        int totalResults
) implements CustomPacketPayload {

    public static final Type<SyncFleaOffersPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_flea_offers"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncFleaOffersPacket> STREAM_CODEC =
            StreamCodec.of(SyncFleaOffersPacket::encode, SyncFleaOffersPacket::decode);

    /**
     * Each row's display stack goes through the item stream codec, so it needs the registry
     * buffer.
     */
    private static void encode(RegistryFriendlyByteBuf buf, SyncFleaOffersPacket p) {
        buf.writeBoolean(p.myOffers);
        // The count goes first so decode knows how many rows come before the three trailing paging
        // numbers.
        buf.writeVarInt(p.rows.size());
        for (FleaOfferView row : p.rows) {
            buf.writeUUID(row.offerId());
            // A null seller name is written as an empty string; the display stack then goes
            // through the optional item codec, which also takes an empty stack.
            buf.writeUtf(row.sellerName() == null ? "" : row.sellerName());
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, row.displayStack());
            buf.writeVarInt(row.quantity());
            buf.writeVarLong(row.pricePerUnit());
            buf.writeVarLong(row.totalPrice());
            buf.writeVarLong(row.remainingMillis());
            // The status is sent as its ordinal, so both sides must declare the FleaOfferStatus
            // constants in the same order.
            buf.writeEnum(row.status());
            buf.writeBoolean(row.ownOffer());
        }
        buf.writeVarInt(p.page);
        buf.writeVarInt(p.totalPages);
        buf.writeVarInt(p.totalResults);
    }

    private static SyncFleaOffersPacket decode(RegistryFriendlyByteBuf buf) {
        boolean myOffers = buf.readBoolean();
        int n = buf.readVarInt();
        // Capacity is bounded by the readable bytes, so a large count cannot reserve a large list,
        // and a negative count yields no rows.
        List<FleaOfferView> rows = new ArrayList<>(Math.max(0, Math.min(n, buf.readableBytes())));
        for (int i = 0; i < n; i++) {
            // Java evaluates constructor arguments left to right, which keeps the reads in wire
            // order: uuid, name, stack, quantity, price per unit, total, remaining millis, status
            // and own flag.
            rows.add(new FleaOfferView(
                    buf.readUUID(),
                    buf.readUtf(),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    buf.readVarInt(),
                    buf.readVarLong(),
                    buf.readVarLong(),
                    buf.readVarLong(),
                    buf.readEnum(FleaOfferStatus.class),
                    buf.readBoolean()));
        }
        // The paging numbers are read last because encode writes them after the rows.
        return new SyncFleaOffersPacket(myOffers, rows, buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
