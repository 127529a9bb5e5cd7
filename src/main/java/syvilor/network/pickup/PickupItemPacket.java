/*
 * Carries one entity id as a var-int, the only field on the wire. STREAM_CODEC pairs the private
 * encode and decode, so both sides agree on this one-field layout.
 */
package syvilor.network.pickup;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to pick up the item lying on the ground as the given entity.
 */
public record PickupItemPacket(int entityId) implements CustomPacketPayload {

    public static final Type<PickupItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "pickup_item"));

    public static final StreamCodec<FriendlyByteBuf, PickupItemPacket> STREAM_CODEC =
            StreamCodec.of(PickupItemPacket::encode, PickupItemPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, PickupItemPacket packet) {
        // As a var-int, an id such as 300 takes two bytes, while a negative id always takes five.
        buf.writeVarInt(packet.entityId);
    }

    private static PickupItemPacket decode(FriendlyByteBuf buf) {
        return new PickupItemPacket(buf.readVarInt());
    }
}
