/*
 * Carries the name of the extraction point the player currently stands in, as a single string
 * built through a one-field composite codec. ExtractionNamePayloadHandler stores the name and
 * shows extraction info only when the name is not empty.
 */
package syvilor.network.extraction;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Display name of the extraction point the player stands in. An empty name means none.
 */
public record ExtractionNamePayload(String name) implements CustomPacketPayload {

    public static final Type<ExtractionNamePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "extraction_name")
    );

    /**
     * An empty string decodes to an empty string, which the handler treats as no extraction point.
     */
    public static final StreamCodec<FriendlyByteBuf, ExtractionNamePayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, ExtractionNamePayload::name,
        ExtractionNamePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
