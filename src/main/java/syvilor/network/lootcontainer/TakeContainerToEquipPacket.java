/*
 * Carries a request to move the item at a loot container cell straight into a named equipment
 * slot, routed by TYPE and serialized by STREAM_CODEC in record order.
 */
package syvilor.network.lootcontainer;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Equips the item at gridX/gridY of an open loot container straight into an equipment slot.
 */
public record TakeContainerToEquipPacket(
        BlockPos containerPos,
        int gridX,
        int gridY,
        EquipmentSlotType slotType
) implements CustomPacketPayload {

    public static final Type<TakeContainerToEquipPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "take_container_to_equip"));

    public static final StreamCodec<FriendlyByteBuf, TakeContainerToEquipPacket> STREAM_CODEC =
            StreamCodec.of(TakeContainerToEquipPacket::encode, TakeContainerToEquipPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The write order here is the wire format, and decode mirrors it field for field.
     */
    private static void encode(FriendlyByteBuf buf, TakeContainerToEquipPacket packet) {
        buf.writeBlockPos(packet.containerPos);
        buf.writeInt(packet.gridX);
        buf.writeInt(packet.gridY);
        // writeEnum sends the constant's ordinal as a var-int, so client and server need the same
        // EquipmentSlotType order. Reordering the enum on one side maps a request to a different
        // slot.
        buf.writeEnum(packet.slotType);
    }

    private static TakeContainerToEquipPacket decode(FriendlyByteBuf buf) {
        BlockPos containerPos = buf.readBlockPos();
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        // An ordinal outside the enum's range makes decoding throw instead of picking a slot.
        EquipmentSlotType slotType = buf.readEnum(EquipmentSlotType.class);
        return new TakeContainerToEquipPacket(containerPos, gridX, gridY, slotType);
    }
}
