package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Answer to RequestFleaPriceStatsPacket, filed under the stash cell it was asked for: lowest,
 * average and highest listed price, the number of samples, the trader's price, the listing fee,
 * and whether the item may be sold (with the reason when not).
 */
public record SyncFleaPriceStatsPacket(
        int stashX,
        int stashY,
        long lowest,
        long average,
        long highest,
        int samples,
        long traderPrice,
        long listingFee,
        boolean sellable,
        String reason
) implements CustomPacketPayload {

    public static final Type<SyncFleaPriceStatsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_flea_price_stats"));

    public static final StreamCodec<FriendlyByteBuf, SyncFleaPriceStatsPacket> STREAM_CODEC =
            StreamCodec.of(SyncFleaPriceStatsPacket::encode, SyncFleaPriceStatsPacket::decode);

    private static void encode(FriendlyByteBuf buf, SyncFleaPriceStatsPacket p) {
        buf.writeInt(p.stashX);
        buf.writeInt(p.stashY);
        buf.writeVarLong(p.lowest);
        buf.writeVarLong(p.average);
        buf.writeVarLong(p.highest);
        buf.writeVarInt(p.samples);
        buf.writeVarLong(p.traderPrice);
        buf.writeVarLong(p.listingFee);
        buf.writeBoolean(p.sellable);
        buf.writeUtf(p.reason == null ? "" : p.reason);
    }

    private static SyncFleaPriceStatsPacket decode(FriendlyByteBuf buf) {
        return new SyncFleaPriceStatsPacket(buf.readInt(), buf.readInt(), buf.readVarLong(), buf.readVarLong(),
                buf.readVarLong(), buf.readVarInt(), buf.readVarLong(), buf.readVarLong(), buf.readBoolean(),
                buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
