/*
 * Reports an aborted identification under syvilor:identify_cancelled. The codec writes the item id
 * and then the reason, and the decoder reads them back in that same order.
 */
package syvilor.network.discovery;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * An identification attempt was aborted before completing. Carries the item
 * and a short reason (at most 32 characters).
 */
public record IdentifyCancelledPayload(ResourceLocation itemId, String reason)
        implements CustomPacketPayload {
    public static final Type<IdentifyCancelledPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "identify_cancelled"));

    public static final StreamCodec<RegistryFriendlyByteBuf, IdentifyCancelledPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeResourceLocation(p.itemId());
                // The 32-character limit applies both when writing and when reading; writeUtf
                // fails on a longer reason rather than truncating it, so senders must shorten the
                // reason first.
                buf.writeUtf(p.reason(), 32);
            }, buf -> new IdentifyCancelledPayload(
                    buf.readResourceLocation(), buf.readUtf(32)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
