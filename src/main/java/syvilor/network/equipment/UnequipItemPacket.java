/*
 * Network payload for taking the item out of an equipment slot and placing it in the stash grid.
 * It carries the slot, the target cell and a rotation flag, which the codec writes as an enum
 * value, two ints and a boolean.
 */
package syvilor.network.equipment;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Takes the item out of an equipment slot and places it in the stash at gridX/gridY, turned as the
 * client shows it.
 */
public record UnequipItemPacket(EquipmentSlotType slot, int gridX, int gridY, boolean rotated)
        implements CustomPacketPayload {

    public static final Type<UnequipItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "unequip_item"));

    public static final StreamCodec<FriendlyByteBuf, UnequipItemPacket> STREAM_CODEC =
            StreamCodec.of(UnequipItemPacket::encode, UnequipItemPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The order of writes here is the wire layout: slot, gridX, gridY, then rotated; decode reads
     * the same order.
     */
    private static void encode(FriendlyByteBuf buf, UnequipItemPacket packet) {
        buf.writeEnum(packet.slot);
        buf.writeInt(packet.gridX);
        buf.writeInt(packet.gridY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Each read consumes bytes from buf, so reading gridY before gridX would put the two
     * coordinates in swapped fields, and a missing read would shift every later field.
     */
    private static UnequipItemPacket decode(FriendlyByteBuf buf) {
        EquipmentSlotType slot = buf.readEnum(EquipmentSlotType.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new UnequipItemPacket(slot, gridX, gridY, rotated);
    }
}
