/*
 * Same wire form as SyncCharacterPacket but for the pocket tag alone: writeNbt on encode, readNbt
 * on decode, and TYPE returned under syvilor:sync_pocket_inventory.
 */
package syvilor.network.character;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the player's pockets, as PocketInventory saves them, to their own client.
 */
public record SyncPocketInventoryPacket(CompoundTag pocketTag) implements CustomPacketPayload {

    public static final Type<SyncPocketInventoryPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_pocket_inventory"));

    /**
     * Sending only the pockets lets a pocket change reach the client without the full character
     * tag; the codec shares the registry-aware buffer type of the other sync packets.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPocketInventoryPacket> STREAM_CODEC =
            StreamCodec.of(SyncPocketInventoryPacket::encode, SyncPocketInventoryPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, SyncPocketInventoryPacket packet) {
        buf.writeNbt(packet.pocketTag);
    }

    private static SyncPocketInventoryPacket decode(RegistryFriendlyByteBuf buf) {
        return new SyncPocketInventoryPacket(buf.readNbt());
    }
}
