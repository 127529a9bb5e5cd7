/*
 * Wraps one NBT compound so the stash grid can travel as a custom payload; the codec writes the
 * tag whole and reads it back into a new record, with no other fields.
 */
package syvilor.network.stash;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the player's whole stash grid, as GridInventory saves it, to their client.
 */
public record SyncStashPacket(CompoundTag stashTag) implements CustomPacketPayload {

    public static final Type<SyncStashPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_stash"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncStashPacket> STREAM_CODEC =
            StreamCodec.of(SyncStashPacket::encode, SyncStashPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, SyncStashPacket packet) {
        // The tag is the record's only field, so the wire form is just this NBT compound.
        buf.writeNbt(packet.stashTag);
    }

    private static SyncStashPacket decode(RegistryFriendlyByteBuf buf) {
        return new SyncStashPacket(buf.readNbt());
    }
}
