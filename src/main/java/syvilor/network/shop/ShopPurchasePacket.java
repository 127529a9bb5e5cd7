/*
 * Carries a shop purchase request as a single product index, written as one VarInt by an inline
 * codec. The codec passes any int through unchanged, negative values included.
 */
package syvilor.network.shop;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Buys one of the built-in shop products, by its index in the product list.
 */
public record ShopPurchasePacket(int productIndex) implements CustomPacketPayload {

    public static final Type<ShopPurchasePacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "shop_purchase"));

    public static final StreamCodec<FriendlyByteBuf, ShopPurchasePacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.productIndex()),
            buf -> new ShopPurchasePacket(buf.readVarInt())
        );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
