package syvilor.network.eating;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The local player's eating timer: ticks left and total, the action label, and where the item
 * sits (source name plus grid cell or pocket slot). All zero and empty when nothing is eaten.
 */
public record SyncEatingPacket(
        int ticksRemaining,
        int totalTicks,
        String label,
        String source,
        int gridX,
        int gridY,
        int pocketSlot
) implements CustomPacketPayload {

    public static final Type<SyncEatingPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_eating"));

    public static final StreamCodec<FriendlyByteBuf, SyncEatingPacket> STREAM_CODEC =
            StreamCodec.of(SyncEatingPacket::encode, SyncEatingPacket::decode);

    private static void encode(FriendlyByteBuf buf, SyncEatingPacket p) {
        buf.writeVarInt(p.ticksRemaining);
        buf.writeVarInt(p.totalTicks);
        buf.writeUtf(p.label == null ? "" : p.label);
        buf.writeUtf(p.source == null ? "" : p.source);
        // -1 marks "no cell" and "no pocket", so these are plain ints rather than VarInts.
        buf.writeInt(p.gridX);
        buf.writeInt(p.gridY);
        buf.writeInt(p.pocketSlot);
    }

    private static SyncEatingPacket decode(FriendlyByteBuf buf) {
        return new SyncEatingPacket(buf.readVarInt(), buf.readVarInt(), buf.readUtf(), buf.readUtf(),
                buf.readInt(), buf.readInt(), buf.readInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
