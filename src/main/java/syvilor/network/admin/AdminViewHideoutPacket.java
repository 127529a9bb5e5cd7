/*
 * Same shape as the other admin view requests: one UUID, written as two longs by the codec and
 * read back into a new record, with TYPE returned from type().
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks for an online player's hideout. The answer comes back as AdminHideoutDataPacket.
 */
public record AdminViewHideoutPacket(UUID targetUuid) implements CustomPacketPayload {

    /**
     * Its own id, syvilor:admin_view_hideout, keeps it apart from the character and stash requests
     * that carry the same single field.
     */
    public static final Type<AdminViewHideoutPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_view_hideout"));

    public static final StreamCodec<FriendlyByteBuf, AdminViewHideoutPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUUID(p.targetUuid),
            buf -> new AdminViewHideoutPacket(buf.readUUID())
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
