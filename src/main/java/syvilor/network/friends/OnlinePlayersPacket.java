/*
 * Carries a list of online players as a count-prefixed collection of uuid and name pairs, written
 * and read in that order.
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
 * The players online now, other than the receiver.
 */
public record OnlinePlayersPacket(List<OnlinePlayerEntry> players) implements CustomPacketPayload {

    /**
     * Pairs a player's uuid with their profile name as it was when the list was built.
     */
    public record OnlinePlayerEntry(UUID uuid, String name) {}

    public static final Type<OnlinePlayersPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "online_players"));

    public static final StreamCodec<FriendlyByteBuf, OnlinePlayersPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeCollection(p.players, (b, e) -> {
                b.writeUUID(e.uuid());
                b.writeUtf(e.name());
            }),
            buf -> new OnlinePlayersPacket(buf.readCollection(ArrayList::new,
                    b -> new OnlinePlayerEntry(b.readUUID(), b.readUtf()))));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
