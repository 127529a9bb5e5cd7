/*
 * Holds only the target UUID; encode writes it as two longs and decode builds a fresh record from
 * them, so nothing else crosses the wire.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks for an online player's stash. The answer comes back as AdminStashDataPacket.
 */
public record AdminViewStashPacket(UUID targetUuid) implements CustomPacketPayload {

    /**
     * syvilor:admin_view_stash is the key under which both sides register and dispatch this
     * payload.
     */
    public static final Type<AdminViewStashPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_view_stash"));

    public static final StreamCodec<FriendlyByteBuf, AdminViewStashPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUUID(p.targetUuid),
            buf -> new AdminViewStashPacket(buf.readUUID())
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
