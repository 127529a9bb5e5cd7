/*
 * Carries one admin starter-kit request. The codec writes action, faction, item id and count in
 * that order, and the decoder reads them in the same order. A new field has to go into both
 * lambdas at the same position. A null faction or item id is sent as an empty string, so decoded
 * strings are never null.
 */
package syvilor.network.admin;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Admin starter-kit action on one faction's kit. count is the money for SET_MONEY, the amount for
 * ADD_ITEM and the entry index for REMOVE_ITEM.
 */
public record AdminStarterKitActionPacket(
        StarterKitAction action,
        String faction,
        String itemId,
        int count
) implements CustomPacketPayload {

    /**
     * The ordinal is what travels, so inserting or reordering constants changes which action the
     * receiver decodes.
     */
    public enum StarterKitAction { SET_MONEY, ADD_ITEM, REMOVE_ITEM, RESET }

    public static final Type<AdminStarterKitActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_starter_kit_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminStarterKitActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeEnum(p.action);
                buf.writeUtf(p.faction == null ? "" : p.faction);
                buf.writeUtf(p.itemId == null ? "" : p.itemId);
                // count is sent as a VarInt for every action, even when it is unused. 100 takes
                // one byte, 300 takes two, and any negative value takes five.
                buf.writeVarInt(p.count);
            },
            buf -> new AdminStarterKitActionPacket(
                    buf.readEnum(StarterKitAction.class),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readVarInt()
            )
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
