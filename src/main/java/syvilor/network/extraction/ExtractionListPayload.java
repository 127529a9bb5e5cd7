/*
 * Carries the server's list of extraction points to the client. The codec writes the list's size
 * and then each string. On arrival, ExtractionListPayloadHandler replaces
 * ExtractionClientData.EXTRACTIONS with these entries on the main thread.
 */
package syvilor.network.extraction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The extraction points of the player's raid map, each as "display name|usable".
 */
public record ExtractionListPayload(List<String> extractions) implements CustomPacketPayload {

    public static final Type<ExtractionListPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "extraction_list")
    );

    /**
     * writeCollection puts the element count first, then each UTF string. Decoding into a new
     * ArrayList produces a list the handler can copy with addAll.
     */
    public static final StreamCodec<FriendlyByteBuf, ExtractionListPayload> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> buf.writeCollection(p.extractions, FriendlyByteBuf::writeUtf),
        buf -> new ExtractionListPayload(buf.readCollection(ArrayList::new, FriendlyByteBuf::readUtf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
