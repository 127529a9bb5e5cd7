package syvilor.network.stash;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Tells the client that something could not be put into the stash because it is full. context
 * names what was refused, such as "trade_buy" or "flea_return"; the client shows a toast for it.
 */
public record StashFullPacket(String context) implements CustomPacketPayload {

    public static final Type<StashFullPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "stash_full"));

    public static final StreamCodec<FriendlyByteBuf, StashFullPacket> STREAM_CODEC =
            StreamCodec.of(StashFullPacket::encode, StashFullPacket::decode);

    /** Sends the toast to one player. A null context goes out as an empty one. */
    public static void send(ServerPlayer player, String context) {
        PacketDistributor.sendToPlayer(player, new StashFullPacket(context == null ? "" : context));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, StashFullPacket packet) {
        buf.writeUtf(packet.context);
    }

    private static StashFullPacket decode(FriendlyByteBuf buf) {
        return new StashFullPacket(buf.readUtf());
    }
}
