package syvilor.network.character;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries another player's character, as CharacterData saves it, to a client tracking them, so
 * their worn gear can be drawn. entityId names the player it belongs to.
 */
public record SyncRemoteEquipmentPacket(int entityId, CompoundTag characterTag)
        implements CustomPacketPayload {

    public static final Type<SyncRemoteEquipmentPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_remote_equipment"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncRemoteEquipmentPacket> STREAM_CODEC =
            StreamCodec.of(SyncRemoteEquipmentPacket::encode, SyncRemoteEquipmentPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, SyncRemoteEquipmentPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeNbt(packet.characterTag);
    }

    private static SyncRemoteEquipmentPacket decode(RegistryFriendlyByteBuf buf) {
        return new SyncRemoteEquipmentPacket(buf.readVarInt(), buf.readNbt());
    }
}
