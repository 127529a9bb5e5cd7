package syvilor.network.stash;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the server to sort the sender's stash. Carries no data; the type alone is the request.
 */
public record SortStashPacket() implements CustomPacketPayload {

    public static final SortStashPacket INSTANCE = new SortStashPacket();

    public static final Type<SortStashPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sort_stash"));

    /** Nothing goes on the wire; every decode yields {@link #INSTANCE}. */
    public static final StreamCodec<FriendlyByteBuf, SortStashPacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
