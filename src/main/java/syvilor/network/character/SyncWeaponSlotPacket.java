package syvilor.network.character;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries one equipment slot, as EquipmentSlotData saves it, to the player's own client. Despite
 * the name it is used for every slot, not only weapon slots.
 */
public record SyncWeaponSlotPacket(EquipmentSlotType slot, CompoundTag slotTag)
        implements CustomPacketPayload {

    public static final Type<SyncWeaponSlotPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_weapon_slot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncWeaponSlotPacket> STREAM_CODEC =
            StreamCodec.of(SyncWeaponSlotPacket::encode, SyncWeaponSlotPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, SyncWeaponSlotPacket packet) {
        buf.writeEnum(packet.slot);
        buf.writeNbt(packet.slotTag);
    }

    private static SyncWeaponSlotPacket decode(RegistryFriendlyByteBuf buf) {
        return new SyncWeaponSlotPacket(buf.readEnum(EquipmentSlotType.class), buf.readNbt());
    }
}
