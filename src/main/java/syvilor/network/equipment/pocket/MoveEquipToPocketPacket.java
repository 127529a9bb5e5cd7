/*
 * Network payload for moving a worn item into a pocket. It carries only the equipment slot type
 * and the pocket index, which the codec writes as an enum value followed by an int.
 */
package syvilor.network.equipment.pocket;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item worn in an equipment slot into a pocket slot.
 */
public record MoveEquipToPocketPacket(EquipmentSlotType slot, int pocketSlot)
        implements CustomPacketPayload {

    public static final Type<MoveEquipToPocketPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_equip_to_pocket"));

    public static final StreamCodec<FriendlyByteBuf, MoveEquipToPocketPacket> STREAM_CODEC =
            StreamCodec.of(MoveEquipToPocketPacket::encode, MoveEquipToPocketPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Slot enum first, then the pocket index; decode reads the same order.
     */
    private static void encode(FriendlyByteBuf buf, MoveEquipToPocketPacket packet) {
        buf.writeEnum(packet.slot);
        buf.writeInt(packet.pocketSlot);
    }

    private static MoveEquipToPocketPacket decode(FriendlyByteBuf buf) {
        // Java's left-to-right argument evaluation makes the enum read before the int, matching
        // encode.
        return new MoveEquipToPocketPacket(buf.readEnum(EquipmentSlotType.class), buf.readInt());
    }
}
