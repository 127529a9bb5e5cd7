/*
 * Encodes a repair request as the source enum, three fixed four-byte ints and an optional
 * equipment slot, and decodes it in the same order. All three ints are always written, even when
 * the source uses none of them.
 */
package syvilor.network.repair;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to repair one item, found by where it sits: grid coordinates for grid sources, pocketSlot
 * for POCKET and equipmentSlot for EQUIPMENT.
 */
public record RepairItemPacket(
        DragSource source,
        int gridX,
        int gridY,
        int pocketSlot,
        EquipmentSlotType equipmentSlot
) implements CustomPacketPayload {

    public static final Type<RepairItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "repair_item"));

    public static final StreamCodec<FriendlyByteBuf, RepairItemPacket> STREAM_CODEC =
            StreamCodec.of(RepairItemPacket::encode, RepairItemPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, RepairItemPacket packet) {
        // Enums go as var-int ordinals, so both sides need DragSource and EquipmentSlotType
        // declared in the same order.
        buf.writeEnum(packet.source);
        buf.writeInt(packet.gridX);
        buf.writeInt(packet.gridY);
        buf.writeInt(packet.pocketSlot);
        // A presence flag comes before the optional slot.
        buf.writeBoolean(packet.equipmentSlot != null);
        // With no slot, the message is 14 bytes: one for a small ordinal, twelve for the ints and
        // one for the false flag.
        if (packet.equipmentSlot != null) buf.writeEnum(packet.equipmentSlot);
    }

    private static RepairItemPacket decode(FriendlyByteBuf buf) {
        DragSource source = buf.readEnum(DragSource.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        int pocketSlot = buf.readInt();
        // A false flag yields a null slot, which findItem in the handler treats as nothing to
        // repair.
        EquipmentSlotType equipmentSlot = buf.readBoolean() ? buf.readEnum(EquipmentSlotType.class) : null;
        return new RepairItemPacket(source, gridX, gridY, pocketSlot, equipmentSlot);
    }
}
