/*
 * Carries one admin trader-offer request as seven fields written in declaration order and read
 * back in that same order. The four strings are sent as empty strings when null, so decoded
 * strings are never null. Every field travels for every action, so price, minLevel and currency
 * are sent even for REMOVE_OFFER.
 */
package syvilor.network.admin;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Admin trader-offer action: add an offer, remove one, or set its price. An offer is named by
 * trader id, side ("BUY" or "SELL") and item registry id.
 */
public record AdminTradeActionPacket(
        TradeAction action,
        String traderId,
        String side,
        String itemId,
        int price,
        int minLevel,
        String currency
) implements CustomPacketPayload {

    /**
     * writeEnum sends the ordinal, so the order of these constants is the wire value.
     */
    public enum TradeAction { ADD_OFFER, REMOVE_OFFER, SET_PRICE }

    public static final Type<AdminTradeActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_trade_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminTradeActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeEnum(p.action);
                // Null trader, side and item ids become empty strings here, so a missing id
                // arrives as "".
                buf.writeUtf(p.traderId == null ? "" : p.traderId);
                buf.writeUtf(p.side == null ? "" : p.side);
                buf.writeUtf(p.itemId == null ? "" : p.itemId);
                // price and minLevel are VarInts: a price of 5000 takes two bytes, and a negative
                // value takes five.
                buf.writeVarInt(p.price);
                buf.writeVarInt(p.minLevel);
                buf.writeUtf(p.currency == null ? "" : p.currency);
            },
            buf -> new AdminTradeActionPacket(
                    buf.readEnum(TradeAction.class),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readUtf()
            )
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
