/*
 * A payload with no fields; receiving it is the request.
 */
package syvilor.network.admin;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the server for a fresh AdminDataPacket. Empty; its type alone carries the meaning.
 */
public record AdminRequestDataPacket() implements CustomPacketPayload {

    /**
     * One shared instance; the packet has no fields, so every copy would be equal anyway.
     */
    public static final AdminRequestDataPacket INSTANCE = new AdminRequestDataPacket();

    public static final Type<AdminRequestDataPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_request_data"));

    /**
     * The unit codec writes no bytes and decodes to INSTANCE.
     */
    public static final StreamCodec<FriendlyByteBuf, AdminRequestDataPacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
