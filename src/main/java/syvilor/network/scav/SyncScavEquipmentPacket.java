/*
 * Pairs an entity's network id with an NBT compound of its equipment, and sends the id as a
 * var-int followed by the tag.
 */
package syvilor.network.scav;

import net.minecraft.nbt.CompoundTag;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A scav's rolled loadout, for the clients that see it. The entity is named by its network id.
 */
public record SyncScavEquipmentPacket(int entityId, CompoundTag equipmentTag) implements CustomPacketPayload {

    public static final Type<SyncScavEquipmentPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_scav_equipment"));

    public static final StreamCodec<FriendlyByteBuf, SyncScavEquipmentPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The id is written before the tag, and the decoder reads readVarInt before
                // readNbt, so these two writes must keep this order.
                buf.writeVarInt(p.entityId);
                buf.writeNbt(p.equipmentTag);
            },
            buf -> new SyncScavEquipmentPacket(buf.readVarInt(), buf.readNbt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
