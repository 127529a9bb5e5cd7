/*
 * Carries one player's saved stash data from the server to the admin stash view as a network
 * payload. The owner's uuid and name travel with the tag so the view can show whose stash it is.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A target player's stash for the admin stash view: its owner's uuid and name, and the saved tag.
 */
public record AdminStashDataPacket(UUID targetUuid, String targetName, CompoundTag stashTag) implements CustomPacketPayload {

    public static final Type<AdminStashDataPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_stash_data"));

    /**
     * Writes uuid, name, then tag, and reads them back in the same order. Both lambdas must change
     * together.
     */
    public static final StreamCodec<FriendlyByteBuf, AdminStashDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUUID(p.targetUuid);
                buf.writeUtf(p.targetName);
                buf.writeNbt(p.stashTag);
            },
            buf -> new AdminStashDataPacket(buf.readUUID(), buf.readUtf(), buf.readNbt())
    );

    /**
     * Returns the shared TYPE that registers this payload.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
