/*
 * Carries one player's saved character data from the server to the admin character view as a
 * network payload. It holds the player's uuid and name along with the tag, so the view can label
 * what it shows.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A target player's character for the admin character view: its owner's uuid and name, and the saved tag.
 */
public record AdminCharacterDataPacket(UUID targetUuid, String targetName, CompoundTag characterTag) implements CustomPacketPayload {

    public static final Type<AdminCharacterDataPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_character_data"));

    /**
     * Writes uuid, name and tag in that order, and the reader takes them back in the same order.
     * Reordering only one side would misread every field.
     */
    public static final StreamCodec<FriendlyByteBuf, AdminCharacterDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUUID(p.targetUuid);
                buf.writeUtf(p.targetName);
                buf.writeNbt(p.characterTag);
            },
            buf -> new AdminCharacterDataPacket(buf.readUUID(), buf.readUtf(), buf.readNbt())
    );

    /**
     * Returns the shared TYPE, which identifies this payload on the channel.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
