/*
 * Four tests go through login, logout and rejoin with a Host. Host.boot(false) gives the
 * single-player path, and boot(true) gives the dedicated path with its account check, so the first
 * test boots twice. The other tests start from RaidTestSupport.newCharacter, take the player out
 * with logout, tick while the player is absent, and bring them back with rejoin. The two raid
 * tests end with settle, so that their raid instance is reset before later tests run.
 */
package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.character;
import static syvilor.raid.RaidTestSupport.corpseOf;
import static syvilor.raid.RaidTestSupport.deploy;
import static syvilor.raid.RaidTestSupport.putInPocket;
import static syvilor.raid.RaidTestSupport.setOption;

import syvilor.attachments.ModAttachments;
import syvilor.ban.BanManager;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.screen.FactionScreen;
import syvilor.client.screen.RegisterScreen;
import syvilor.component.ModDataComponents;
import syvilor.entity.CorpseEntity;
import syvilor.raid.RaidTestSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 2: joining the server (PlayerEvents login and logout). */
class PlayerEventsTest {

    @Test
    void loginTakesTheSingleplayerOrAccountPathAndKeepsBannedPlayersOut() throws Exception {
        // Single-player: no account check; a player with no character is sent to the faction screen.
        Host host = Host.boot(false);
        host.login("Joiner");
        host.tick(1);
        // With no character yet, one tick after login is enough for the faction screen to open.
        assertInstanceOf(FactionScreen.class, Minecraft.getInstance().screen);

        // A banned player is turned away when joining again.
        BanManager.ban(host.player(), "cheating", "admin");
        // The ban is stored while the player is online, and it only takes effect at the next
        // login, which is why host.player() is null afterwards.
        host.rejoin();
        assertNull(host.player());
        assertInstanceOf(DisconnectedScreen.class, Minecraft.getInstance().screen);
        assertTrue(String.join("\n", host.screenText()).contains("cheating"));

        // Dedicated server: the account check through the web backend finds no account and opens registration.
        host = Host.boot(true);
        host.login("Newcomer");
        host.tickUntil(() -> Minecraft.getInstance().screen instanceof RegisterScreen);
        assertEquals("Newcomer", host.player().getGameProfile().getName());
    }

    @Test
    void aPlayerWhoComesBackHasHisCharacterAndHisClientIsToldAllOfIt() throws Exception {
        Host host = RaidTestSupport.newCharacter("Regular");
        // The stash size is read on the server before logout, and it is compared later with what
        // the client holds after rejoining.
        int items = host.player().getData(ModAttachments.STASH.get()).getStash().getItems().size();
        host.logout();
        // A new client, which knows nothing yet.
        ClientPlayerData.setCharacter(null);
        ClientPlayerData.getStash().getStash().clear();

        host.rejoin();
        host.tick(1);
        assertFalse(Minecraft.getInstance().screen instanceof FactionScreen);
        assertTrue(ClientPlayerData.getCharacter().isCreated());
        assertEquals(items, ClientPlayerData.getStash().getStash().getItems().size());
    }

    @Test
    void aPlayerWhoDropsOutOfARaidAndComesBackInTimeIsWhereHeWasWithHisGear() throws Exception {
        Host host = RaidTestSupport.newCharacter("Dropout");
        deploy(host, "customs");
        // 500 rubles in pocket slot 0 show, after the rejoin, that the gear stayed on the player.
        putInPocket(host.player(), 0, RaidTimerHandlerTest.rubles(500));
        ResourceKey<Level> raid = host.player().level().dimension();
        BlockPos at = host.player().blockPosition();

        host.logout();
        // The player is away for 40 ticks, two seconds, with disconnectGraceMinutes left
        // unchanged, unlike the next test, which sets it to 0.
        host.tick(40);
        host.rejoin();
        host.tick(1);
        assertEquals(raid, host.player().level().dimension());
        assertEquals(at, host.player().blockPosition());
        assertEquals(500, character(host.player()).getPocketInventory().getItem(0).getItem().getStack()
                .get(ModDataComponents.RUB_AMOUNT.get()));
        // The client is shown a line ending in "Back in the raid".
        assertTrue(host.screenText().stream().anyMatch(line -> line.endsWith("Back in the raid")));
        // cleanUp leaves the raid through its confirm screen, and settle waits until the instance
        // has been reset.
        GameplayTestSupport.cleanUp(host);
        RaidTestSupport.settle(host);
    }

    @Test
    void aPlayerWhoStaysAwayPastTheGraceLeavesHisGearInACorpseAndComesBackHome() throws Exception {
        Host host = RaidTestSupport.newCharacter("Deserter");
        deploy(host, "customs");
        putInPocket(host.player(), 0, RaidTimerHandlerTest.rubles(300));
        ServerLevel raid = host.player().serverLevel();
        // setOption returns the previous value, and the finally block puts it back even if logout
        // or ticking throws, so later tests keep the usual grace.
        String old = setOption("disconnectGraceMinutes", "0");
        try {
            host.logout();
            // The raid timer looks at the absent each second: within 20 ticks he has abandoned the raid. Its
            // instance is swept 40 ticks after that, so the corpse he comes back to is still there.
            host.tick(20);
        } finally {
            setOption("disconnectGraceMinutes", old);
        }
        // Because the raid was abandoned, the rejoin lands in the safe zone and not in the raid
        // level.
        host.rejoin();
        host.tick(1);
        assertEquals(RaidGameplayEvents.SAFE_ZONE_KEY, host.player().level().dimension());
        assertNull(character(host.player()).getPocketInventory().getItem(0));
        // The corpse is looked up by name in the raid level saved before logout, and it now holds
        // the 300 rubles that left the pocket.
        CorpseEntity corpse = corpseOf(raid, "Deserter");
        assertEquals(300, corpse.getSnapshot().getPocketInventory().getItem(0).getItem().getStack()
                .get(ModDataComponents.RUB_AMOUNT.get()));
        RaidTestSupport.settle(host);
    }

}
