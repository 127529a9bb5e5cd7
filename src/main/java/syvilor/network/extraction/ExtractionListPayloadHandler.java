package syvilor.network.extraction;

import syvilor.client.ExtractionClientData;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client side of {@link ExtractionListPayload}: replaces the extraction list the compass and the
 * extraction overlay read.
 */
public class ExtractionListPayloadHandler {

    public static void handle(ExtractionListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The list is cleared and refilled, so points missing from the packet disappear.
            ExtractionClientData.EXTRACTIONS.clear();
            ExtractionClientData.EXTRACTIONS.addAll(payload.extractions());
        });
    }
}
