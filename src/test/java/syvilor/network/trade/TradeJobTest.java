package syvilor.network.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static syvilor.client.screen.hub.HubJobSupport.count;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.roubles;
import static syvilor.client.screen.hub.HubJobSupport.tab;

import java.util.List;

import syvilor.attachments.ModAttachments;
import syvilor.client.screen.HubTestSupport;
import syvilor.trade.BarterConfigManager;

import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 25: traders, through the hub's TRADE tab (the embedded trade screen). */
class TradeJobTest {

    @Test
    void buySellAndBarterWithPraporRaiseReputation() throws Exception {
        Host host = hub("Trader");
        // An operator's barter: a water bottle for an MP-133.
        var barter = BarterConfigManager.addOffer("prapor",
                List.of(new BarterConfigManager.BarterInput("syvilor:water_bottle", 1)), "syvilor:mp133", 1, 1);
        try {
            tab(host, "TRADE");
            long start = roubles(host);

            // BUY: the VPO-136 offer (28 500), then the BUY button, twice.
            for (int i = 0; i < 2; i++) {
                HubTestSupport.click(host, "VPO-136");
                host.run("click 440 186");
                host.tick(1);
            }
            assertEquals(2, count(host, "vpo_136"));
            assertEquals(start - 57_000, roubles(host));
            // 50 000 roubles of trade with a trader is 0.01 of his reputation; 50 XP a purchase.
            var player = host.player();
            assertEquals(0.01f, player.getData(ModAttachments.TRADER_REPUTATION.get()).getReputation("prapor"), 1e-6);
            assertEquals(100, player.getData(ModAttachments.REPUTATION.get()).getXp());
            assertEquals(true, HubTestSupport.shows(host, "REP  0.01 / 0.20"));

            // SELL: drag the Berkut backpack (stash cell 5,0) into the deal grid, then DEAL!.
            host.run("click 497 165");
            host.run("press 765 100");
            host.run("drag 350 216");
            host.run("release 350 216");
            host.run("click 440 186");
            host.tick(1);
            assertEquals(2, count(host, "berkut"));
            assertEquals(start - 57_000 + 6_500, roubles(host));

            // BARTER: the MP-133 entry at the end of the offers, then BUY: the water bottle goes, the gun comes.
            int bottles = count(host, "water_bottle");
            host.run("scroll 150 300 -40");
            HubTestSupport.click(host, "MP-133");
            host.run("click 440 186");
            host.tick(1);
            assertEquals(bottles - 1, count(host, "water_bottle"));
            assertEquals(1, count(host, "mp133"));
        } finally {
            BarterConfigManager.removeOffer(barter.id());
        }
    }
}
