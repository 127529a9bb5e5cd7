/*
 * Tests of the server's trade refusals, each sending trade or barter payloads from a fresh hub
 * character and checking that a refused trade leaves both the stash item counts and the roubles as
 * they were. A purchase names an offer by its index in Prapor's sell list, which praporOffer finds
 * by item. A sale names stash cells instead. A barter offer added through BarterConfigManager is
 * removed in a finally block, so later tests never see it.
 */
package syvilor.network.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static syvilor.client.screen.hub.HubJobSupport.count;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.level;
import static syvilor.client.screen.hub.HubJobSupport.roubles;
import static syvilor.client.screen.hub.HubJobSupport.stash;
import static syvilor.client.screen.hub.HubJobSupport.tab;

import java.util.List;

import syvilor.attachments.ModAttachments;
import syvilor.client.screen.HubTestSupport;
import syvilor.gui.trade.TraderData;
import syvilor.items.ModItems;
import syvilor.money.StashWallet;
import syvilor.network.stash.StashSync;
import syvilor.trade.BarterConfigManager;

import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules the trades rest on: trader level, all-or-nothing sales, money checks, barter inputs. */
class TradeRulesTest {

    /**
     * Compares the items that the suppliers return by identity. It throws if no trader has the id
     * "prapor" or if Prapor does not sell the item.
     */
    static int praporOffer(java.util.function.Supplier<? extends net.minecraft.world.item.Item> item) {
        List<TraderData.Offer> sells = TraderData.getAll().stream().filter(t -> t.id().equals("prapor")).findFirst().orElseThrow().sells();
        for (int i = 0; i < sells.size(); i++) if (sells.get(i).item().get() == item.get()) return i;
        throw new IllegalStateException();
    }

    @Test
    void theTraderLevelIsTheLowerOfPlayerLevelAndLoyalty() throws Exception {
        Host host = hub("TraderLevels");
        var player = host.player();
        // Player level 6 reaches Prapor's LL2, but his loyalty (0) does not: the LL2 AKM is refused.
        level(host, 6);
        long start = roubles(host);
        // The true flag and the offer index make this a purchase; the sale below passes false,
        // offer -1 and a list of stash cells.
        PacketDistributor.sendToServer(new ExecuteTradePayload("prapor", true, praporOffer(ModItems.AKM), 1, List.of()));
        assertEquals(0, count(host, "akm"));
        assertEquals(start, roubles(host));

        // With 0.20 loyalty as well, the LL2 tab opens and the AKM is bought.
        var loyalty = player.getData(ModAttachments.TRADER_REPUTATION.get());
        loyalty.addReputation("prapor", 0.20f);
        // The loyalty is raised on the server's copy only, so this sync is what lets the client's
        // TRADE tab open LL2 before the clicks.
        PacketDistributor.sendToPlayer(player, new SyncTraderRepPayload(loyalty.getAll()));
        tab(host, "TRADE");
        HubTestSupport.click(host, "LL2");
        HubTestSupport.click(host, "AKM");
        host.run("click 440 186");
        host.tick(1);
        assertEquals(1, count(host, "akm"));
        assertEquals(start - 43_122, roubles(host));
    }

    @Test
    void aSaleWithOneItemTheTraderDoesNotBuySellsNothing() throws Exception {
        Host host = hub("TraderSale");
        long start = roubles(host);
        // The Berkut (5,0) Prapor buys; the MRE (4,1) he does not.
        PacketDistributor.sendToServer(new ExecuteTradePayload("prapor", false, -1, 1, List.of(new int[] {5, 0}, new int[] {4, 1})));
        assertEquals(3, count(host, "berkut"));
        assertEquals(3, count(host, "mre"));
        assertEquals(start, roubles(host));
    }

    @Test
    void aPurchaseBeyondTheMoneyTakesNothing() throws Exception {
        Host host = hub("TraderPoor");
        var stashData = host.player().getData(ModAttachments.STASH.get());
        StashWallet.withdraw(stash(host), roubles(host) - 20_000);
        // Pushes the reduced stash to the client before the purchase. The VPO-136 costs 28 500,
        // and 28 500 is more than 20 000, so the purchase must be refused.
        StashSync.sendFull(host.player(), stashData);
        PacketDistributor.sendToServer(new ExecuteTradePayload("prapor", true, praporOffer(ModItems.VPO_136), 1, List.of()));
        assertEquals(0, count(host, "vpo_136"));
        assertEquals(20_000, roubles(host));
    }

    @Test
    void aBarterWithoutItsInputsGivesNothing() throws Exception {
        Host host = hub("TraderBarter");
        var barter = BarterConfigManager.addOffer("prapor",
                List.of(new BarterConfigManager.BarterInput("syvilor:sugar", 1)), "syvilor:mp133", 1, 1);
        try {
            // The empty list offers none of the one sugar that the barter asks for.
            PacketDistributor.sendToServer(new ExecuteBarterPayload("prapor", barter.id(), List.of()));
            assertEquals(0, count(host, "mp133"));
            assertEquals(3, count(host, "berkut"));
        } finally {
            BarterConfigManager.removeOffer(barter.id());
        }
    }
}
