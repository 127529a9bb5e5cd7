/*
 * Names one EquipmentSlotType, encoded as its ordinal VarInt by the private encode and turned back
 * into the constant by decode; type() returns TYPE under syvilor:sync_active_weapon_slot.
 */
package syvilor.network.character;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the client which equipment slot holds the weapon now in hand.
 */
public record SyncActiveWeaponSlotPacket(EquipmentSlotType slot) implements CustomPacketPayload {

    public static final Type<SyncActiveWeaponSlotPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_active_weapon_slot"));

    public static final StreamCodec<FriendlyByteBuf, SyncActiveWeaponSlotPacket> STREAM_CODEC =
            StreamCodec.of(SyncActiveWeaponSlotPacket::encode, SyncActiveWeaponSlotPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Both sides must share the EquipmentSlotType constant order, since the ordinal is all that
     * crosses the wire; SyncWeaponSlotPacket sends the same enum the same way.
     */
    private static void encode(FriendlyByteBuf buf, SyncActiveWeaponSlotPacket packet) {
        buf.writeEnum(packet.slot);
    }

    private static SyncActiveWeaponSlotPacket decode(FriendlyByteBuf buf) {
        return new SyncActiveWeaponSlotPacket(buf.readEnum(EquipmentSlotType.class));
    }
}
