package syvilor.network.extraction;

import syvilor.client.ExtractionClientData;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client side of {@link TimerSyncPayload}: keeps the raid time left, and the raid's total, which
 * the end-of-raid screens use to work out the time survived.
 */
public class TimerSyncPayloadHandler {

    public static void handle(TimerSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            int remaining = payload.timeRemaining();
            // The first sync of a raid carries the longest time left, so it stands for the total.
            if (!ExtractionClientData.inRaid || remaining > ExtractionClientData.raidTimeTotal) {
                ExtractionClientData.raidTimeTotal = remaining;
            }
            ExtractionClientData.raidTimeRemaining = remaining;
            ExtractionClientData.inRaid = remaining > 0;
        });
    }
}
