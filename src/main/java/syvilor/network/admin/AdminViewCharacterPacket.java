/*
 * Carries just the target player's UUID; the codec writes it as two longs and reads it back into a
 * new record, and type() returns TYPE so the payload is matched by its id.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks for an online player's character. The answer comes back as AdminCharacterDataPacket.
 */
public record AdminViewCharacterPacket(UUID targetUuid) implements CustomPacketPayload {

    /**
     * The id syvilor:admin_view_character names this payload on the wire, so both sides must
     * register it alike.
     */
    public static final Type<AdminViewCharacterPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_view_character"));

    public static final StreamCodec<FriendlyByteBuf, AdminViewCharacterPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUUID(p.targetUuid),
            buf -> new AdminViewCharacterPacket(buf.readUUID())
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
