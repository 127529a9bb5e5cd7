/*
 * Sends one equipment slot from client to server as a request to switch the weapon in hand. The
 * server handler checks the slot and, if it refuses the switch, answers with the current active
 * slot.
 */
package syvilor.network.firearm;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the server to make the given equipment slot the weapon in hand.
 */
public record SetActiveWeaponSlotPacket(EquipmentSlotType slot) implements CustomPacketPayload {

    public static final Type<SetActiveWeaponSlotPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "set_active_weapon_slot")
    );

    /**
     * The slot is written as an enum constant, so both sides need the same EquipmentSlotType
     * constant order. The slot must be non-null when encoding, and decoding never yields null.
     */
    public static final StreamCodec<FriendlyByteBuf, SetActiveWeaponSlotPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> buf.writeEnum(p.slot),
        buf -> new SetActiveWeaponSlotPacket(buf.readEnum(EquipmentSlotType.class))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
