/*
 * Streams identification progress under syvilor:identify_progress: the item id, then elapsed
 * ticks, then total ticks, decoded in that same order. Neither tick count is range-checked, so a
 * receiver that computes a fraction has to handle totalTicks of zero.
 */
package syvilor.network.discovery;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Live progress for an in-flight identification: elapsed and total ticks.
 */
public record IdentifyProgressPayload(ResourceLocation itemId, int elapsedTicks, int totalTicks)
        implements CustomPacketPayload {
    public static final Type<IdentifyProgressPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "identify_progress"));

    public static final StreamCodec<RegistryFriendlyByteBuf, IdentifyProgressPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeResourceLocation(p.itemId());
                // VarInts use one byte for values up to 127 and more bytes as values grow, e.g. 40
                // elapsed of 200 total costs 1 + 2 bytes; a negative value always takes five
                // bytes.
                buf.writeVarInt(p.elapsedTicks());
                buf.writeVarInt(p.totalTicks());
            }, buf -> new IdentifyProgressPayload(
                    buf.readResourceLocation(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
