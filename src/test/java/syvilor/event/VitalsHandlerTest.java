/*
 * Checks that energy and hydration fall for a hub player over 30 seconds and that the client's
 * copies hold the same values.
 */
package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.event.GameplayTestSupport.hub;

import syvilor.attachments.ModAttachments;
import syvilor.client.VitalsClientData;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** VitalsHandler: energy and hydration run down outside the safe zone. */
class VitalsHandlerTest {

    @Test
    void energyAndHydrationDrainEveryThirtySecondsOutsideTheSafeZone() throws Exception {
        Host host = hub("Thirsty");
        ServerPlayer player = host.player();
        // 600 ticks at 20 a second is 30 seconds, long enough for the first drain.
        host.tick(600);
        float energy = player.getData(ModAttachments.ENERGY);
        float hydration = player.getData(ModAttachments.HYDRATION);
        assertTrue(energy < 100f && hydration < 100f, energy + " / " + hydration);
        // Exact equality shows the drained values were sent to the client, not only changed on the
        // server.
        assertEquals(energy, VitalsClientData.energy);
        assertEquals(hydration, VitalsClientData.hydration);
    }
}
