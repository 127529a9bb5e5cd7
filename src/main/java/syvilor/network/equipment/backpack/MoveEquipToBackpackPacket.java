/*
 * Network payload for moving a worn item into the backpack grid. Its handler passes the slot,
 * target cell and rotation flag to the shared equip-to-grid move with BACKPACK as the grid name.
 * The codec writes the slot as an enum value, then two ints and a boolean.
 */
package syvilor.network.equipment.backpack;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item worn in an equipment slot into the backpack at backpackX/backpackY. A target cell
 * of -1,-1 lets the server pick the first spot that fits.
 */
public record MoveEquipToBackpackPacket(
        EquipmentSlotType slot,
        int backpackX,
        int backpackY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveEquipToBackpackPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_equip_to_backpack"));

    public static final StreamCodec<FriendlyByteBuf, MoveEquipToBackpackPacket> STREAM_CODEC =
            StreamCodec.of(MoveEquipToBackpackPacket::encode, MoveEquipToBackpackPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The enum is written by its ordinal, so both sides need the same constant order in
     * EquipmentSlotType.
     */
    private static void encode(FriendlyByteBuf buf, MoveEquipToBackpackPacket packet) {
        buf.writeEnum(packet.slot);
        buf.writeInt(packet.backpackX);
        buf.writeInt(packet.backpackY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Reads back slot, backpackX, backpackY and rotated in the order encode wrote them.
     */
    private static MoveEquipToBackpackPacket decode(FriendlyByteBuf buf) {
        EquipmentSlotType slot = buf.readEnum(EquipmentSlotType.class);
        int backpackX = buf.readInt();
        int backpackY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveEquipToBackpackPacket(slot, backpackX, backpackY, rotated);
    }
}
