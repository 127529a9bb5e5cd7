package syvilor.network.stash;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The change to a player's stash since it was last sent: the stash's row count, the items that
 * left it and the items that are new or changed. Each item is a saved PlacedItem, position
 * included.
 */
public record SyncStashDeltaPacket(int height, List<CompoundTag> removed, List<CompoundTag> added)
        implements CustomPacketPayload {

    public static final Type<SyncStashDeltaPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_stash_delta"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncStashDeltaPacket> STREAM_CODEC =
            StreamCodec.of(SyncStashDeltaPacket::encode, SyncStashDeltaPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, SyncStashDeltaPacket packet) {
        buf.writeVarInt(packet.height);
        // Each list is count-prefixed; removed always comes before added.
        buf.writeVarInt(packet.removed.size());
        for (CompoundTag tag : packet.removed) buf.writeNbt(tag);
        buf.writeVarInt(packet.added.size());
        for (CompoundTag tag : packet.added) buf.writeNbt(tag);
    }

    private static SyncStashDeltaPacket decode(RegistryFriendlyByteBuf buf) {
        int height = buf.readVarInt();
        List<CompoundTag> removed = readTags(buf);
        List<CompoundTag> added = readTags(buf);
        return new SyncStashDeltaPacket(height, removed, added);
    }

    private static List<CompoundTag> readTags(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<CompoundTag> tags = new ArrayList<>(count);
        for (int i = 0; i < count; i++) tags.add(buf.readNbt());
        return tags;
    }
}
