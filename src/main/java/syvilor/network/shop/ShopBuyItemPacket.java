/*
 * Client request to buy one configured shop item, identified only by its string id, which
 * ShopPurchasePacketHandler.handleItem looks up on the server.
 */
package syvilor.network.shop;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ShopBuyItemPacket(String shopItemId) implements CustomPacketPayload {

    public static final Type<ShopBuyItemPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "shop_buy_item"));

    /**
     * The id travels as a single UTF string and is read back with readUtf's default length limit.
     */
    public static final StreamCodec<FriendlyByteBuf, ShopBuyItemPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.shopItemId()),
            buf -> new ShopBuyItemPacket(buf.readUtf())
        );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
