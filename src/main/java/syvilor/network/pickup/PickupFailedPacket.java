package syvilor.network.pickup;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the client a pickup found no room anywhere. Carries no data; receiving it is the signal.
 */
public record PickupFailedPacket() implements CustomPacketPayload {

    public static final PickupFailedPacket INSTANCE = new PickupFailedPacket();

    public static final Type<PickupFailedPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "pickup_failed"));

    /** Nothing goes on the wire; every decode yields {@link #INSTANCE}. */
    public static final StreamCodec<FriendlyByteBuf, PickupFailedPacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
