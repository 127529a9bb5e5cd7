/*
 * Defines an empty signal payload. The unit codec writes no bytes and every decode returns the
 * shared INSTANCE, so receiving it is the whole message.
 */
package syvilor.network.raid;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells a reconnecting player that they were put back into their raid. Carries no data.
 */
public record ShowRejoinOverlayPayload() implements CustomPacketPayload {

    /**
     * A record with no components has every instance equal to every other, so one shared instance
     * is enough.
     */
    public static final ShowRejoinOverlayPayload INSTANCE = new ShowRejoinOverlayPayload();

    public static final Type<ShowRejoinOverlayPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "show_rejoin_overlay"));

    public static final StreamCodec<FriendlyByteBuf, ShowRejoinOverlayPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
