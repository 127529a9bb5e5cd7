/*
 * Carries one admin edit of a shop item entry: an action, the entry id, the item id, count, price
 * and an enabled flag. The codec is written inline as two lambdas that touch the six fields in the
 * same order.
 */
package syvilor.network.admin;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Админ-действие над позицией магазина предметов: добавить, обновить
 * или удалить.
 */
public record AdminShopItemActionPacket(
        Action action,
        String id,
        String itemId,
        int count,
        int priceBs,
        boolean enabled
) implements CustomPacketPayload {

    public enum Action { ADD, UPDATE, REMOVE }

    public static final Type<AdminShopItemActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_shop_item_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminShopItemActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The action goes out as its ordinal, so ADD, UPDATE and REMOVE must keep this
                // order on both sides.
                buf.writeEnum(p.action);
                // Null ids are sent as empty strings, so the receiver gets "" instead of null.
                buf.writeUtf(p.id == null ? "" : p.id);
                buf.writeUtf(p.itemId == null ? "" : p.itemId);
                buf.writeVarInt(p.count);
                buf.writeVarInt(p.priceBs);
                buf.writeBoolean(p.enabled);
            },
            buf -> new AdminShopItemActionPacket(
                    buf.readEnum(Action.class),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readBoolean()
            )
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
