/*
 * Carries three uuid lists, in order: friends, requests received and requests sent. Each is
 * written as a count-prefixed collection and read back in the same order into a new ArrayList.
 */
package syvilor.network.friends;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The player's whole friends list with the requests they received and sent, by uuid.
 */
public record FriendListSyncPacket(List<UUID> friends, List<UUID> incomingRequests, List<UUID> outgoingRequests)
        implements CustomPacketPayload {

    public static final Type<FriendListSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "friend_list_sync"));

    public static final StreamCodec<FriendlyByteBuf, FriendListSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // writeCollection writes the size and then each uuid, so the three lists stay
                // separate; swapping two writes without swapping the reads would put uuids in the
                // wrong list.
                buf.writeCollection(p.friends, FriendlyByteBuf::writeUUID);
                buf.writeCollection(p.incomingRequests, FriendlyByteBuf::writeUUID);
                buf.writeCollection(p.outgoingRequests, FriendlyByteBuf::writeUUID);
            },
            buf -> new FriendListSyncPacket(
                    buf.readCollection(ArrayList::new, FriendlyByteBuf::readUUID),
                    buf.readCollection(ArrayList::new, FriendlyByteBuf::readUUID),
                    buf.readCollection(ArrayList::new, FriendlyByteBuf::readUUID)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
