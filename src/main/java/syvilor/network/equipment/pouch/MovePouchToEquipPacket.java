/*
 * Carries a pouch cell and the equipment slot its item should go into. It is encoded as two ints
 * followed by the slot's enum ordinal. The codec's encode and decode must keep this ints-then-enum
 * order, because the ordinal is read last.
 */
package syvilor.network.equipment.pouch;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Equips the item held in the pouch at pouchX/pouchY into the given equipment slot.
 */
public record MovePouchToEquipPacket(int pouchX, int pouchY, EquipmentSlotType slot)
        implements CustomPacketPayload {

    public static final Type<MovePouchToEquipPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_pouch_to_equip"));

    public static final StreamCodec<FriendlyByteBuf, MovePouchToEquipPacket> STREAM_CODEC =
            StreamCodec.of(MovePouchToEquipPacket::encode, MovePouchToEquipPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MovePouchToEquipPacket packet) {
        buf.writeInt(packet.pouchX);
        buf.writeInt(packet.pouchY);
        // The enum is written after the coordinates here, unlike MoveEquipToPouchPacket, where the
        // slot leads.
        buf.writeEnum(packet.slot);
    }

    private static MovePouchToEquipPacket decode(FriendlyByteBuf buf) {
        // The arguments are evaluated left to right, so both ints are consumed before readEnum,
        // matching encode.
        return new MovePouchToEquipPacket(
                buf.readInt(),
                buf.readInt(),
                buf.readEnum(EquipmentSlotType.class));
    }
}
