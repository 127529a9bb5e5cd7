/*
 * Carries an equipment slot, a pouch target cell and a rotation flag. encode writes the slot first
 * as an enum ordinal, then the two coordinates and the flag. decode reads them back in that same
 * sequence into a new record.
 */
package syvilor.network.equipment.pouch;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item worn in an equipment slot into the pouch at pouchX/pouchY. A target cell of -1,-1
 * lets the server pick the first spot that fits.
 */
public record MoveEquipToPouchPacket(
        EquipmentSlotType slot,
        int pouchX,
        int pouchY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveEquipToPouchPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_equip_to_pouch"));

    public static final StreamCodec<FriendlyByteBuf, MoveEquipToPouchPacket> STREAM_CODEC =
            StreamCodec.of(MoveEquipToPouchPacket::encode, MoveEquipToPouchPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MoveEquipToPouchPacket packet) {
        // The ordinal is written as a VarInt, one byte for any ordinal below 128. The rest of the
        // payload is eight bytes of coordinates and one byte for the flag.
        buf.writeEnum(packet.slot);
        buf.writeInt(packet.pouchX);
        buf.writeInt(packet.pouchY);
        buf.writeBoolean(packet.rotated);
    }

    private static MoveEquipToPouchPacket decode(FriendlyByteBuf buf) {
        // readEnum maps the ordinal back to a constant, so both sides need the same constant order
        // in EquipmentSlotType.
        EquipmentSlotType slot = buf.readEnum(EquipmentSlotType.class);
        int pouchX = buf.readInt();
        int pouchY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveEquipToPouchPacket(slot, pouchX, pouchY, rotated);
    }
}
