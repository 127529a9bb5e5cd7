package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static syvilor.event.GameplayTestSupport.cleanUp;
import static syvilor.event.GameplayTestSupport.deploy;
import static syvilor.event.GameplayTestSupport.floorBelow;
import static syvilor.event.GameplayTestSupport.hub;
import static syvilor.event.GameplayTestSupport.standOnFloor;

import syvilor.attachments.ModAttachments;
import syvilor.client.LeanClientData;
import syvilor.lean.LeanState;
import syvilor.stance.StanceType;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** StanceEvents and the client's lean input: the conditions a stance or a lean needs. */
class StanceEventsTest {

    @AfterEach
    void cleanUpAfterTheTest() throws Exception {
        cleanUp(Host.boot(false));
    }

    @Test
    void proneNeedsTheGroundAndCostsNothingWhenRefused() throws Exception {
        Host host = hub("ProneInAir");
        deploy(host);
        ServerPlayer player = host.player();

        // The ground further down, not under the feet: in mid-air, the prone request is dropped before any stamina is charged.
        floorBelow(host, 3);
        host.run("key Z");
        host.tick(2);
        assertEquals(StanceType.STANDING, player.getData(ModAttachments.STANCE));
        assertEquals(100f, player.getData(ModAttachments.STAMINA));

        standOnFloor(host);
        host.run("key Z");
        host.tick(2);
        assertEquals(StanceType.PRONE, player.getData(ModAttachments.STANCE));
        assertEquals(0.5f, player.getBbHeight());
    }

    @Test
    void leaningNeedsTheGround() throws Exception {
        // The starter bayonet is in hand; in the air, holding Q leans nowhere.
        Host host = hub("LeanInAir");
        deploy(host);
        floorBelow(host, 3);
        host.run("key Q down");
        host.tick(2);
        assertEquals(LeanState.NONE, host.player().getData(ModAttachments.LEAN_STATE));
        assertEquals(LeanState.NONE, LeanClientData.leanState);

        standOnFloor(host);
        host.tick(2);
        assertEquals(LeanState.LEFT, host.player().getData(ModAttachments.LEAN_STATE));
        host.run("key Q up");
    }
}
