package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.event.GameplayTestSupport.cleanUp;
import static syvilor.event.GameplayTestSupport.clickText;
import static syvilor.event.GameplayTestSupport.deploy;
import static syvilor.event.GameplayTestSupport.gearTab;
import static syvilor.event.GameplayTestSupport.hub;
import static syvilor.event.GameplayTestSupport.rightClickInStash;
import static syvilor.event.GameplayTestSupport.stashItem;

import syvilor.attachments.ModAttachments;
import syvilor.client.LeanClientData;
import syvilor.client.StaminaClientData;
import syvilor.client.StanceClientData;
import syvilor.lean.LeanState;
import syvilor.stance.StanceType;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 18: movement in a raid, from the keys: crouch (C), prone (Z), lean (Q held), aim (right button held), hold breath (Alt). */
class MovementJobTest {

    @AfterEach
    void cleanUpAfterTheTest() throws Exception {
        cleanUp(Host.boot(false));
    }

    @Test
    void keysChangeStanceLeanAimAndBreathOnBothSidesAndCostStamina() throws Exception {
        Host host = hub("Mover");
        // A pistol in the holster, equipped from the stash, so that there is something to aim and lean with.
        gearTab(host);
        rightClickInStash(host, stashItem(host, "m9a3"));
        clickText(host, "EQUIP");
        host.tick(2);
        // The map's ground is not in the repository: where nothing is under the player, it stands as on the ground.
        deploy(host);
        ServerPlayer player = host.player();

        host.run("key C");
        host.tick(2);
        assertEquals(StanceType.CROUCHING, player.getData(ModAttachments.STANCE));
        assertEquals(StanceType.CROUCHING, StanceClientData.stance);
        assertEquals(1.35f, player.getBbHeight());
        // Standing to crouching costs 5 of both stamina pools (then they regenerate a little each tick).
        assertEquals(95f, StaminaClientData.stamina, 0.5f);
        assertEquals(95f, StaminaClientData.armStamina, 0.5f);

        host.run("key Z");
        host.tick(2);
        assertEquals(StanceType.PRONE, player.getData(ModAttachments.STANCE));
        assertEquals(StanceType.PRONE, StanceClientData.stance);
        host.run("key Z");
        host.tick(2);
        assertEquals(StanceType.STANDING, player.getData(ModAttachments.STANCE));

        host.run("key Q down");
        host.tick(2);
        assertEquals(LeanState.LEFT, player.getData(ModAttachments.LEAN_STATE));
        assertEquals(LeanState.LEFT, LeanClientData.leanState);
        host.run("key Q up");
        host.tick(2);
        assertEquals(LeanState.NONE, player.getData(ModAttachments.LEAN_STATE));

        host.run("press 427 240 right");
        host.tick(2);
        assertTrue(player.getData(ModAttachments.IS_AIMING));
        host.run("key LEFT_ALT down");
        host.tick(2);
        assertTrue(player.getData(ModAttachments.IS_HOLD_BREATH));
        float arm = player.getData(ModAttachments.ARM_STAMINA);
        host.tick(10);
        // Holding the breath drains arm stamina (0.4 a tick) instead of letting it regenerate.
        assertEquals(arm - 4f, player.getData(ModAttachments.ARM_STAMINA), 0.5f);
        host.run("key LEFT_ALT up");
        host.run("release 427 240 right");
        host.tick(2);
        assertFalse(player.getData(ModAttachments.IS_AIMING));
        assertFalse(player.getData(ModAttachments.IS_HOLD_BREATH));
    }
}
