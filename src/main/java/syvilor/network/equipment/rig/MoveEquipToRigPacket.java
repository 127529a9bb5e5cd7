/*
 * Carries an equipment slot, a rig target cell and a rotation flag. encode writes the slot's enum
 * ordinal first, then two ints and a boolean. decode reads the same sequence back, so the slot
 * enum's constant order must match on both sides.
 */
package syvilor.network.equipment.rig;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item worn in an equipment slot into the tactical rig at rigX/rigY. A target cell of
 * -1,-1 lets the server pick the first spot that fits.
 */
public record MoveEquipToRigPacket(EquipmentSlotType slot, int rigX, int rigY, boolean rotated)
        implements CustomPacketPayload {

    /**
     * The id syvilor:move_equip_to_rig keys this payload's codec and must be unique among the
     * payload ids.
     */
    public static final Type<MoveEquipToRigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_equip_to_rig"));

    public static final StreamCodec<FriendlyByteBuf, MoveEquipToRigPacket> STREAM_CODEC =
            StreamCodec.of(MoveEquipToRigPacket::encode, MoveEquipToRigPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MoveEquipToRigPacket packet) {
        // The ordinal is written as a VarInt, so for an ordinal below 128 the payload is 1+4+4+1 =
        // 10 bytes.
        buf.writeEnum(packet.slot);
        buf.writeInt(packet.rigX);
        buf.writeInt(packet.rigY);
        buf.writeBoolean(packet.rotated);
    }

    private static MoveEquipToRigPacket decode(FriendlyByteBuf buf) {
        // readEnum turns the ordinal back into an EquipmentSlotType constant before the
        // coordinates are read.
        EquipmentSlotType slot = buf.readEnum(EquipmentSlotType.class);
        int rigX = buf.readInt();
        int rigY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveEquipToRigPacket(slot, rigX, rigY, rotated);
    }
}
