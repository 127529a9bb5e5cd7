/*
 * Payload that carries a corpse's entity id and a saved snapshot as one NBT compound. Encoding
 * writes the id as a VarInt, then the compound, and decoding reads them back in that same order.
 */
package syvilor.network.corpse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Replaces the client's copy of a corpse's snapshot, as CharacterData saves it, without opening
 * any screen.
 */
public record SyncCorpseSnapshotPayload(int entityId, CompoundTag snapshotNBT)
        implements CustomPacketPayload {

    /**
     * Channel id under the syvilor namespace; both sides must register the same one.
     */
    public static final Type<SyncCorpseSnapshotPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_corpse_snapshot"));

    /**
     * Uses the registry-aware buffer type, matching what the NBT snapshot is saved with.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncCorpseSnapshotPayload> STREAM_CODEC =
            StreamCodec.of(SyncCorpseSnapshotPayload::encode, SyncCorpseSnapshotPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, SyncCorpseSnapshotPayload packet) {
        buf.writeVarInt(packet.entityId);
        // Written after the id, so decode must read the id first.
        buf.writeNbt(packet.snapshotNBT);
    }

    private static SyncCorpseSnapshotPayload decode(RegistryFriendlyByteBuf buf) {
        return new SyncCorpseSnapshotPayload(buf.readVarInt(), buf.readNbt());
    }
}
