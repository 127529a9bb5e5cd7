/*
 * Carries one admin stash request: the target player's UUID, the action and a cell. Encoder and
 * decoder use the same field order: UUID, action ordinal, x, y. Both coordinates are written for
 * every action, so a CLEAR packet still carries them.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Admin change to an online player's stash: remove the item covering one cell, or clear it all.
 * The cell is read only for REMOVE_ITEM.
 */
public record AdminStashActionPacket(
        UUID targetUuid,
        StashAction action,
        int gridX,
        int gridY
) implements CustomPacketPayload {

    /**
     * Sent as its ordinal, so both sides must keep this order.
     */
    public enum StashAction { REMOVE_ITEM, CLEAR }

    public static final Type<AdminStashActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_stash_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminStashActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUUID(p.targetUuid);
                buf.writeEnum(p.action);
                // Coordinates go as VarInts: 0 to 127 fit in one byte, and a negative value takes
                // five.
                buf.writeVarInt(p.gridX);
                buf.writeVarInt(p.gridY);
            },
            buf -> new AdminStashActionPacket(
                    buf.readUUID(),
                    buf.readEnum(StashAction.class),
                    buf.readVarInt(),
                    buf.readVarInt()
            )
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
