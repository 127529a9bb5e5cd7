package syvilor.network.shop;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the shop item list as one JSON string written with writeUtf, with no maximum length
 * below the packet size, so a long list still fits.
 */
public record SyncShopItemsPacket(String json) implements CustomPacketPayload {
    public static final Type<SyncShopItemsPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_shop_items"));

    public static final StreamCodec<FriendlyByteBuf, SyncShopItemsPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.json(), Integer.MAX_VALUE),
            buf -> new SyncShopItemsPacket(buf.readUtf(Integer.MAX_VALUE))
        );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
