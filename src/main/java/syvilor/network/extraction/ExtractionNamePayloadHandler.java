package syvilor.network.extraction;

import syvilor.client.ExtractionClientData;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client side of {@link ExtractionNamePayload}: records the extraction point the player stands
 * in. An empty name hides the extraction info.
 */
public class ExtractionNamePayloadHandler {

    public static void handle(ExtractionNamePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ExtractionClientData.currentExtractionName = payload.name();
            ExtractionClientData.showExtractionInfo = !payload.name().isEmpty();
        });
    }
}
