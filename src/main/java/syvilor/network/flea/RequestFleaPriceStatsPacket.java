package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks for the market price statistics of an item the player may list, plus the listing fee for
 * the given price and quantity. An empty sourceZone names the stash cell (stashX, stashY);
 * "POCKET" names pocket itemX; "CONTAINER" names cell (itemX, itemY) of the container at stash
 * cell (hostX, hostY); any other zone names cell (itemX, itemY) of that worn container. The reply
 * is filed under (stashX, stashY).
 */
public record RequestFleaPriceStatsPacket(
        int stashX,
        int stashY,
        long pricePerUnit,
        int quantity,
        String sourceZone,
        int itemX,
        int itemY,
        int hostX,
        int hostY
) implements CustomPacketPayload {

    public static final Type<RequestFleaPriceStatsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "request_flea_price_stats"));

    public static final StreamCodec<FriendlyByteBuf, RequestFleaPriceStatsPacket> STREAM_CODEC =
            StreamCodec.of(RequestFleaPriceStatsPacket::encode, RequestFleaPriceStatsPacket::decode);

    /**
     * Cell coordinates are plain ints, since a pocket item is sent with itemY -1.
     */
    private static void encode(FriendlyByteBuf buf, RequestFleaPriceStatsPacket p) {
        buf.writeInt(p.stashX);
        buf.writeInt(p.stashY);
        buf.writeVarLong(p.pricePerUnit);
        buf.writeVarInt(p.quantity);
        buf.writeUtf(p.sourceZone == null ? "" : p.sourceZone);
        buf.writeInt(p.itemX);
        buf.writeInt(p.itemY);
        buf.writeInt(p.hostX);
        buf.writeInt(p.hostY);
    }

    private static RequestFleaPriceStatsPacket decode(FriendlyByteBuf buf) {
        return new RequestFleaPriceStatsPacket(buf.readInt(), buf.readInt(), buf.readVarLong(), buf.readVarInt(),
                buf.readUtf(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
