/*
 * Carries one player's saved hideout data from the server to the admin hideout view as a network
 * payload. The owner's uuid and name travel with the tag so the view can label it.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A target player's hideout for the admin hideout view: its owner's uuid and name, and the saved tag.
 */
public record AdminHideoutDataPacket(UUID targetUuid, String targetName, CompoundTag hideoutTag) implements CustomPacketPayload {

    public static final Type<AdminHideoutDataPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_hideout_data"));

    /**
     * Fields are written as uuid, name, then tag, and read back in that same order. Changing the
     * order on one side only would misread the packet.
     */
    public static final StreamCodec<FriendlyByteBuf, AdminHideoutDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUUID(p.targetUuid);
                buf.writeUtf(p.targetName);
                buf.writeNbt(p.hideoutTag);
            },
            buf -> new AdminHideoutDataPacket(buf.readUUID(), buf.readUtf(), buf.readNbt())
    );

    /**
     * Returns the shared TYPE under which this payload is registered.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
