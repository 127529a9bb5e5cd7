/*
 * Carries a request to equip the item held at a rig cell into an equipment slot. The codec writes
 * the cell as two ints followed by the slot as an enum. type() returns TYPE, which ties this
 * payload to its registered handler.
 */
package syvilor.network.equipment.rig;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Equips the item held in the tactical rig at rigX/rigY into the given equipment slot.
 */
public record MoveRigToEquipPacket(int rigX, int rigY, EquipmentSlotType slot)
        implements CustomPacketPayload {

    public static final Type<MoveRigToEquipPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_rig_to_equip"));

    public static final StreamCodec<FriendlyByteBuf, MoveRigToEquipPacket> STREAM_CODEC =
            StreamCodec.of(MoveRigToEquipPacket::encode, MoveRigToEquipPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * writeEnum sends the constant's ordinal, so client and server must share the same order of
     * EquipmentSlotType constants.
     */
    private static void encode(FriendlyByteBuf buf, MoveRigToEquipPacket packet) {
        buf.writeInt(packet.rigX);
        buf.writeInt(packet.rigY);
        buf.writeEnum(packet.slot);
    }

    /**
     * Java evaluates constructor arguments left to right, so the first readInt becomes rigX and
     * the second becomes rigY, matching encode.
     */
    private static MoveRigToEquipPacket decode(FriendlyByteBuf buf) {
        return new MoveRigToEquipPacket(
                buf.readInt(),
                buf.readInt(),
                buf.readEnum(EquipmentSlotType.class));
    }
}
