/*
 * Drives a freshly deployed character through three endings of a customs raid and checks where the
 * player lands, what gear is left and what the client shows. Each test deploys through
 * RaidTestSupport, advances the game with host.tick at 20 ticks per second, and then reads the
 * server's character data, the chat lines and the client's extraction state. The BeforeEach and
 * AfterEach pair sets the "scavPopCap" option to 0 before every test and puts the earlier value
 * back afterwards. The tests cover running out of time, a code exit that takes a note, and a paid
 * exit that needs a key press.
 */
package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.character;
import static syvilor.raid.RaidTestSupport.chat;
import static syvilor.raid.RaidTestSupport.corpseOf;
import static syvilor.raid.RaidTestSupport.deploy;
import static syvilor.raid.RaidTestSupport.extraction;
import static syvilor.raid.RaidTestSupport.putInPocket;
import static syvilor.raid.RaidTestSupport.setOption;
import static syvilor.raid.RaidTestSupport.walkTo;

import syvilor.client.ExtractionClientData;
import syvilor.component.ModDataComponents;
import syvilor.entity.CorpseEntity;
import syvilor.items.ModItems;
import syvilor.network.raid.ShowEndedRaidPayload;
import syvilor.raid.ExtractionAvailability;
import syvilor.raid.ExtractionPoint;
import syvilor.raid.ExtractionRequirement;
import syvilor.raid.RaidTestSupport;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The raid timer and the extraction points' rules (RaidTimerHandler). */
class RaidTimerHandlerTest {

    /**
     * The option value that setOption returned before noScavs changed it, kept so scavsAgain can
     * put it back.
     */
    private String scavCap;

    /** No scavs come into these raids (they would shoot the player), and they are on Customs, where Killa never is. */
    @BeforeEach
    void noScavs() {
        // setOption hands back the previous value, and that value is what the next test expects to
        // find restored.
        scavCap = setOption("scavPopCap", "0");
    }

    @AfterEach
    void scavsAgain() {
        // AfterEach runs even when the test fails, so a failing test still leaves the cap as it
        // found it.
        setOption("scavPopCap", scavCap);
    }

    /**
     * The 60-second timer is set only around deploy and restored in finally, yet the raid still
     * ends at 60 seconds, so the raid keeps the timer it was deployed with.
     */
    @Test
    void whenTimeRunsOutTheGearStaysInACorpseAndThePlayerGoesHomeMia() throws Exception {
        Host host = RaidTestSupport.newCharacter("Latecomer");
        String old = setOption("defaultTimerSeconds", "60");
        try {
            deploy(host, "customs");
        } finally {
            setOption("defaultTimerSeconds", old);
        }
        ServerPlayer player = host.player();
        ServerLevel raid = player.serverLevel();
        // Pocket slot 0 gets one RUB stack worth 700, something the corpse has to carry
        // afterwards.
        putInPocket(player, 0, rubles(700));

        // 60 seconds at 20 ticks each is 1200 ticks; the extra 20 ticks give the timer time to
        // fire and the player time to be moved home.
        host.tick(60 * 20 + 20);
        assertEquals(RaidGameplayEvents.SAFE_ZONE_KEY, host.player().level().dimension());
        // An empty pocket slot at home shows the gear did not travel with the player.
        assertNull(character(host.player()).getPocketInventory().getItem(0));
        // The corpse is looked up in the raid level captured before the timer ran out, because
        // host.player() now stands in the safe zone.
        CorpseEntity corpse = corpseOf(raid, "Latecomer");
        assertEquals(700, corpse.getSnapshot().getPocketInventory().getItem(0).getItem().getStack()
                .get(ModDataComponents.RUB_AMOUNT.get()));
        // The MIA result is also reported in chat, not only on the summary screen.
        assertTrue(chat(host.player()).stream().anyMatch(line -> line.contains("[MIA]")));

        // Home, the MIA summary shows, and the client no longer keeps the extraction list drawn.
        assertTrue(RaidTestSupport.shows(host, "Missing In Action"));
        assertFalse(ExtractionClientData.shouldKeepExtractionListVisible());
        // Closed, it leaves nothing behind: a later extraction's summary is not an MIA's.
        host.run("key ESCAPE");
        // Sending the ended-raid payload by hand plays a later extraction's summary, which must
        // show SURVIVED and not reuse the MIA state.
        PacketDistributor.sendToPlayer(host.player(), ShowEndedRaidPayload.INSTANCE);
        host.tick(1);
        assertTrue(RaidTestSupport.shows(host, "SURVIVED"));
        assertFalse(RaidTestSupport.shows(host, "Missing In Action"));
        host.run("key ESCAPE");
        RaidTestSupport.settle(host);
    }

    /**
     * Without the note, a full extraction time passes and the player is still in the raid, and a
     * chat line names the exit. With the note in pocket slot 1, the same wait brings the player
     * home and leaves that slot empty, so the note is used up.
     */
    @Test
    void aCodeExtractionOpensOnlyWithTheVoronNoteAndTakesIt() throws Exception {
        Host host = RaidTestSupport.newCharacter("Smuggler");
        deploy(host, "customs");
        ServerPlayer player = host.player();
        ExtractionPoint exit = extraction(player, ExtractionRequirement.CODE);
        walkTo(player, exit.getPosition());
        // getExtractTime is in seconds; times 20 gives the ticks, plus two spare ticks for the
        // countdown to finish.
        host.tick((int) (exit.getExtractTime() * 20) + 2);
        assertTrue(RaidGameplayEvents.isRaidDimension(player.level()));
        assertTrue(chat(player).stream().anyMatch(line -> line.contains("[" + exit.getDisplayName() + "]")));

        putInPocket(player, 1, new ItemStack(ModItems.VORON_NOTE.get()));
        // This is the same wait as the refused attempt, so only the note makes the difference.
        host.tick((int) (exit.getExtractTime() * 20) + 2);
        assertEquals(RaidGameplayEvents.SAFE_ZONE_KEY, host.player().level().dimension());
        assertNull(character(host.player()).getPocketInventory().getItem(1));
        RaidTestSupport.settle(host);
    }

    /**
     * Covers three refusals before the charge: not enough money, no F press, and a confirmation
     * lost by leaving the zone.
     */
    @Test
    void aPaidExtractionCountsDownOnlyAfterTheFareIsConfirmedWithFAndChargesIt() throws Exception {
        Host host = RaidTestSupport.newCharacter("Passenger");
        deploy(host, "customs");
        ServerPlayer player = host.player();
        ExtractionPoint exit = extraction(player, ExtractionRequirement.MONEY_5000);
        // The dimension key names this raid instance, and the availability roll is kept for each
        // instance and exit.
        ResourceKey<Level> instance = player.level().dimension();
        // The point shows up in 8 raids of 10: this raid rolls until it does.
        while (!ExtractionAvailability.isAvailable(instance, exit)) ExtractionAvailability.clear(instance);

        // Not enough money on the player: no countdown.
        putInPocket(player, 0, rubles(3000));
        // Only 3000 of the 5000 fare is carried here.
        walkTo(player, exit.getPosition());
        host.tick(40);
        // currentExtractionTime is the client's countdown; 0 means no countdown is running.
        assertEquals(0f, ExtractionClientData.currentExtractionTime);

        // Enough money: the countdown waits for F.
        putInPocket(player, 1, rubles(3000));
        // Two notes of 3000 make 6000, which covers the fare, but without F the countdown still
        // stays at 0.
        host.tick(40);
        assertEquals(0f, ExtractionClientData.currentExtractionTime);
        host.run("key F");
        host.tick(20);
        // One second after F, the countdown is above zero and below the full time, so it has
        // started and has not finished.
        assertTrue(ExtractionClientData.currentExtractionTime > 0 && ExtractionClientData.currentExtractionTime < exit.getExtractTime());

        // Stepping out drops the confirmation: back in, it waits for F again.
        walkTo(player, exit.getPosition().offset(20, 0, 0));
        // A single tick outside the zone is enough to drop the confirmation.
        host.tick(1);
        walkTo(player, exit.getPosition());
        host.tick(40);
        assertEquals(0f, ExtractionClientData.currentExtractionTime);

        host.run("key F");
        // The second F press starts a full countdown that ends in the safe zone.
        host.tick((int) (exit.getExtractTime() * 20) + 2);
        assertEquals(RaidGameplayEvents.SAFE_ZONE_KEY, host.player().level().dimension());
        // 5000 are taken from the notes: the first emptied and gone, 1000 left on the second.
        assertNull(character(host.player()).getPocketInventory().getItem(0));
        // Worked charge: 3000 from slot 0 leaves it at 0 and removes it, and the other 2000 come
        // from slot 1's 3000, leaving 1000.
        assertEquals(1000, character(host.player()).getPocketInventory().getItem(1).getItem().getStack()
                .get(ModDataComponents.RUB_AMOUNT.get()));
        RaidTestSupport.settle(host);
    }

    /**
     * The money value lives in the RUB_AMOUNT data component of one item, not in the stack count.
     */
    static ItemStack rubles(int amount) {
        ItemStack stack = new ItemStack(ModItems.RUB.get());
        stack.set(ModDataComponents.RUB_AMOUNT.get(), amount);
        return stack;
    }
}
