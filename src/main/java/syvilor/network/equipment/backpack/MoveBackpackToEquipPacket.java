/*
 * Network payload asking to equip an item taken from a backpack cell into a given equipment slot.
 * Unlike the slot-first payloads in this package, the cell coordinates come first on the wire and
 * the slot enum comes last.
 */
package syvilor.network.equipment.backpack;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Equips the item held in the backpack at rigX/rigY into the given equipment slot. The cell fields
 * keep the rig packet's names.
 */
public record MoveBackpackToEquipPacket(int rigX, int rigY, EquipmentSlotType slot)
        implements CustomPacketPayload {

    public static final Type<MoveBackpackToEquipPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_backpack_to_equip"));

    public static final StreamCodec<FriendlyByteBuf, MoveBackpackToEquipPacket> STREAM_CODEC =
            StreamCodec.of(MoveBackpackToEquipPacket::encode, MoveBackpackToEquipPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Two ints for the backpack cell, then the slot type as an enum value.
     */
    private static void encode(FriendlyByteBuf buf, MoveBackpackToEquipPacket packet) {
        buf.writeInt(packet.rigX);
        buf.writeInt(packet.rigY);
        buf.writeEnum(packet.slot);
    }

    /**
     * Java evaluates constructor arguments left to right, so rigX, rigY and the slot come off the
     * buffer in the order encode wrote them.
     */
    private static MoveBackpackToEquipPacket decode(FriendlyByteBuf buf) {
        return new MoveBackpackToEquipPacket(
                buf.readInt(),
                buf.readInt(),
                buf.readEnum(EquipmentSlotType.class));
    }
}
