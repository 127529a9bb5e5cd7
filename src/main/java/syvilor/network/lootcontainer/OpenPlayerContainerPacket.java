package syvilor.network.lootcontainer;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to open the container worn in one of the sender's own equipment slots, searching it first
 * when it has not been searched yet.
 */
public record OpenPlayerContainerPacket(EquipmentSlotType slotType) implements CustomPacketPayload {

    public static final Type<OpenPlayerContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_player_container"));

    public static final StreamCodec<FriendlyByteBuf, OpenPlayerContainerPacket> STREAM_CODEC =
            StreamCodec.of(OpenPlayerContainerPacket::encode, OpenPlayerContainerPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, OpenPlayerContainerPacket packet) {
        buf.writeEnum(packet.slotType);
    }

    private static OpenPlayerContainerPacket decode(FriendlyByteBuf buf) {
        return new OpenPlayerContainerPacket(buf.readEnum(EquipmentSlotType.class));
    }
}
