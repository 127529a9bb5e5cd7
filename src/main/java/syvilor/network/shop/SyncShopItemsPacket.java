package syvilor.network.shop;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the shop item list as one JSON string written with writeUtf, so readUtf's default
 * maximum length bounds the whole list.
 */
public record SyncShopItemsPacket(String json) implements CustomPacketPayload {
    public static final Type<SyncShopItemsPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_shop_items"));

    public static final StreamCodec<FriendlyByteBuf, SyncShopItemsPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.json()),
            buf -> new SyncShopItemsPacket(buf.readUtf())
        );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
