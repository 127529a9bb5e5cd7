/*
 * Network payload naming two equipment slot types, the source and the target of a slot-to-slot
 * move. The codec writes both as enum values in record order and decode reads them back in the
 * same order, so the two methods must change together.
 */
package syvilor.network.equipment;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item worn in one equipment slot straight into another, empty equipment slot.
 */
public record MoveEquipToEquipPacket(EquipmentSlotType fromSlot, EquipmentSlotType toSlot)
        implements CustomPacketPayload {

    /**
     * Payload id syvilor:move_equip_to_equip; it must differ from every other payload id so the
     * receiver picks this codec.
     */
    public static final Type<MoveEquipToEquipPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_equip_to_equip"));

    public static final StreamCodec<FriendlyByteBuf, MoveEquipToEquipPacket> STREAM_CODEC =
            StreamCodec.of(MoveEquipToEquipPacket::encode, MoveEquipToEquipPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MoveEquipToEquipPacket packet) {
        buf.writeEnum(packet.fromSlot);
        buf.writeEnum(packet.toSlot);
    }

    /**
     * Reads fromSlot first, then toSlot, matching encode; swapping the reads would swap source and
     * target.
     */
    private static MoveEquipToEquipPacket decode(FriendlyByteBuf buf) {
        return new MoveEquipToEquipPacket(
                buf.readEnum(EquipmentSlotType.class),
                buf.readEnum(EquipmentSlotType.class));
    }
}
