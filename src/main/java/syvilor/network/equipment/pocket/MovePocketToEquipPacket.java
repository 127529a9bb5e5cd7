/*
 * Carries a request to move the item in a numbered pocket slot into an equipment slot. It is
 * encoded as one int followed by the slot enum. The STREAM_CODEC pairs encode with decode, so the
 * bytes are read back in the order they were written.
 */
package syvilor.network.equipment.pocket;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Equips the item in a pocket slot into the given equipment slot.
 */
public record MovePocketToEquipPacket(int pocketSlot, EquipmentSlotType slot)
        implements CustomPacketPayload {

    /**
     * Identifies this payload on the wire under the syvilor namespace. The path must not match any
     * other registered payload, or the two would share a codec slot.
     */
    public static final Type<MovePocketToEquipPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_pocket_to_equip"));

    public static final StreamCodec<FriendlyByteBuf, MovePocketToEquipPacket> STREAM_CODEC =
            StreamCodec.of(MovePocketToEquipPacket::encode, MovePocketToEquipPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MovePocketToEquipPacket packet) {
        buf.writeInt(packet.pocketSlot);
        // writeEnum sends the constant's ordinal, so reordering EquipmentSlotType changes which
        // slot a given number means to the other side.
        buf.writeEnum(packet.slot);
    }

    private static MovePocketToEquipPacket decode(FriendlyByteBuf buf) {
        return new MovePocketToEquipPacket(buf.readInt(), buf.readEnum(EquipmentSlotType.class));
    }
}
