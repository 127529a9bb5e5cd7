/*
 * Runs one flea market trade between two players on a single host, switching the acting player
 * with the "as" command. The second player lists a Berkut for 20,000 RUB, the first buys it, and
 * the seller claims the proceeds. Between steps it checks roubles and item counts through the hub
 * helpers, and reads FleaMarketData on the server for the offer and the pending balance. The order
 * matters: the offer must be ACTIVE before it is bought, and the balance exists only after the
 * sale.
 */
package syvilor.network.flea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.client.screen.hub.HubJobSupport.count;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.level;
import static syvilor.client.screen.hub.HubJobSupport.pause;
import static syvilor.client.screen.hub.HubJobSupport.roubles;
import static syvilor.client.screen.hub.HubJobSupport.tab;

import java.util.Locale;

import syvilor.client.screen.HubTestSupport;
import syvilor.flea.FleaMarketData;
import syvilor.flea.FleaOffer;
import syvilor.flea.FleaOfferStatus;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 26: the flea market, through the gear tab's SELL action and the hub's FLEA tab. */
class FleaJobTest {

    @Test
    void anOfferListedAsAnotherPlayerIsBoughtAndItsSellerClaimsTheBalance() throws Exception {
        Host host = hub("FleaShopper");
        level(host, 15);
        ServerPlayer seller = HubTestSupport.joined(host, "FleaTrader");
        try {
            // As the other player: the Berkut at stash cell 5,0 from its context menu's SELL, for 20 000.
            level(host, 15);
            tab(host, "GEAR");
            host.run("click 765 100 right");
            HubTestSupport.click(host, "SELL");
            String[] price = HubTestSupport.at(host, "Price (RUB)").split(" ");
            // The price field is clicked 120 pixels right of the label's reported position before
            // the price is typed.
            host.run("click " + (Integer.parseInt(price[0]) + 120) + " " + price[1]);
            host.run("type 20000");
            // The pause and ticks let the typed price settle, so the fee line read next reflects
            // 20000.
            pause(300);
            host.tick(7);
            String feeLine = host.screenText().stream().filter(l -> l.contains("Listing fee")).findFirst().orElseThrow();
            // Takes N from a line ending "Listing fee N RUB". Listing must take exactly that fee
            // from the seller, not the price.
            long fee = Long.parseLong(feeLine.replaceAll(".*Listing fee (\\d+) RUB", "$1"));
            assertTrue(fee > 0);
            long sellerStart = roubles(host);
            int sellerBerkuts = count(host, "berkut");
            HubTestSupport.click(host, "LIST");
            host.tick(1);
            FleaMarketData market = FleaMarketData.get(host.server());
            // The offer object is kept and read again after the sale, so the change to SOLD is
            // checked on this same instance.
            FleaOffer listed = market.offersOf(seller.getUUID()).stream()
                    .filter(o -> o.getStatus() == FleaOfferStatus.ACTIVE).findFirst().orElseThrow();
            assertEquals(20_000, listed.getPricePerUnit());
            assertEquals(sellerBerkuts - 1, count(host, "berkut"));
            assertEquals(sellerStart - fee, roubles(host));

            // As the first player: BUY on the other's offer, found by its name.
            host.run("as FleaShopper");
            long start = roubles(host);
            int berkuts = count(host, "berkut");
            tab(host, "FLEA MARKET");
            // Its own stash's roubles, not the seller's.
            assertTrue(HubTestSupport.shows(host, String.format(Locale.ROOT, "%,d RUB", start)));
            HubTestSupport.click(host, "ui.syvilor.flea.search_hint");
            host.run("type berkut");
            pause(300);
            host.run("key ENTER");
            host.tick(1);
            // clickAfter presses the buy button that follows the seller's name, so the offer
            // bought is the other player's.
            HubTestSupport.clickAfter(host, "FleaTrader", "ui.syvilor.flea.buy");
            host.tick(1);
            assertEquals(start - 20_000, roubles(host));
            assertEquals(berkuts + 1, count(host, "berkut"));
            assertEquals(FleaOfferStatus.SOLD, listed.getStatus());
            // The price is held as the seller's pending balance and is not paid into their stash
            // until claimed.
            assertEquals(20_000, market.getPendingBalance(seller.getUUID()));

            // As the seller again: its flea balance shows the sale, and CLAIM ALL moves it into the stash.
            host.run("as FleaTrader");
            long before = roubles(host);
            pause(300);
            tab(host, "FLEA MARKET");
            assertTrue(HubTestSupport.shows(host, "20,000 RUB"));
            pause(300);
            HubTestSupport.click(host, "ui.syvilor.flea.claim_all");
            host.tick(1);
            assertEquals(before + 20_000, roubles(host));
            // Claiming moves all 20,000 into the stash and leaves the pending balance at 0.
            assertEquals(0, market.getPendingBalance(seller.getUUID()));
        } finally {
            host.run("as FleaShopper");
            // Switches back to FleaShopper and removes the seller, so only one player remains on
            // the server.
            host.server().getPlayerList().remove(seller);
        }
    }
}
