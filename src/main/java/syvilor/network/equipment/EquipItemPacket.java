/*
 * Payload for equipping a stash item: stash grid coordinates plus the target equipment slot.
 * Encoding writes the two ints and the slot enum, and decoding reads them back in that exact
 * order.
 */
package syvilor.network.equipment;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Equips the stash item at stashX/stashY into the given equipment slot.
 */
public record EquipItemPacket(int stashX, int stashY, EquipmentSlotType slot)
        implements CustomPacketPayload {

    /**
     * Channel id under the syvilor namespace.
     */
    public static final Type<EquipItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "equip_item"));

    public static final StreamCodec<FriendlyByteBuf, EquipItemPacket> STREAM_CODEC =
            StreamCodec.of(EquipItemPacket::encode, EquipItemPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, EquipItemPacket packet) {
        buf.writeInt(packet.stashX);
        buf.writeInt(packet.stashY);
        // writeEnum sends the ordinal as a VarInt, so client and server need the same
        // EquipmentSlotType order.
        buf.writeEnum(packet.slot);
    }

    private static EquipItemPacket decode(FriendlyByteBuf buf) {
        // Reads the fields in the order encode writes them.
        return new EquipItemPacket(
                buf.readInt(),
                buf.readInt(),
                buf.readEnum(EquipmentSlotType.class));
    }
}
