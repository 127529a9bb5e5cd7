/*
 * Drives the trader Skier's Supplier quest through the hub's task board by clicks, as a player
 * would, and checks the server-side quest state after each step. The quest is accepted, abandoned,
 * accepted again, given its found-in-raid items and turned in, then reputation, XP and roubles are
 * compared with its rewards. Each click is followed by a tick so the action reaches the server
 * before the status is read.
 */
package syvilor.network.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static syvilor.client.screen.hub.HubJobSupport.bringOut;
import static syvilor.client.screen.hub.HubJobSupport.count;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.roubles;
import static syvilor.client.screen.hub.HubJobSupport.tab;

import syvilor.attachments.ModAttachments;
import syvilor.client.screen.HubTestSupport;
import syvilor.quest.QuestProgress;

import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 28: quests, through the hub's TASKS tab (the task board). */
class QuestJobTest {

    @Test
    void acceptAbandonAndHandInSkiersSupplierForItsRewards() throws Exception {
        Host host = hub("Quester");
        var player = host.player();
        // Read once and asserted on after each click, so the checks rely on this same object
        // showing later status changes.
        QuestProgress progress = player.getData(ModAttachments.QUESTS.get());
        tab(host, "TASKS");

        // Skier's column, then his "Supplier" task.
        HubTestSupport.click(host, "Skier");
        HubTestSupport.click(host, "quest.syvilor.skier_supplier.name");
        HubTestSupport.click(host, "ACCEPT");
        host.tick(1);
        assertEquals(QuestProgress.Status.ACTIVE, progress.get("skier_supplier").getStatus());
        HubTestSupport.click(host, "ABANDON");
        host.tick(1);
        // Abandoning puts the quest back to AVAILABLE rather than removing it, which lets the next
        // click accept it again.
        assertEquals(QuestProgress.Status.AVAILABLE, progress.get("skier_supplier").getStatus());
        HubTestSupport.click(host, "ACCEPT");
        host.tick(1);

        // Four spark plugs and three capacitors found in raid; the board counts them within a second.
        bringOut(player, "spark_plug", 4);
        bringOut(player, "capacitors", 3);
        // Twenty ticks is one second at the game's 20 ticks a second, the time the board needs to
        // count the items.
        host.tick(20);
        // Balance read just before the turn-in, so the reward check below is relative: money + 5
        // 000.
        long money = roubles(host);
        HubTestSupport.click(host, "TURN IN");
        host.tick(1);
        assertEquals(QuestProgress.Status.COMPLETED, progress.get("skier_supplier").getStatus());
        assertEquals(0, count(host, "spark_plug"));
        assertEquals(0, count(host, "capacitors"));
        // Rewards: 0.15 of Skier's reputation, 1 500 XP, 5 000 roubles.
        assertEquals(0.15f, player.getData(ModAttachments.TRADER_REPUTATION.get()).getReputation("skier"), 1e-6);
        assertEquals(1_500, player.getData(ModAttachments.REPUTATION.get()).getXp());
        assertEquals(money + 5_000, roubles(host));
    }
}
