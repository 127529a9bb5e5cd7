package syvilor.network.flea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.client.screen.hub.HubJobSupport.count;
import static syvilor.client.screen.hub.HubJobSupport.find;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.level;
import static syvilor.client.screen.hub.HubJobSupport.pause;
import static syvilor.client.screen.hub.HubJobSupport.roubles;
import static syvilor.client.screen.hub.HubJobSupport.sendAs;
import static syvilor.client.screen.hub.HubJobSupport.tab;

import java.util.Locale;

import syvilor.character.CharacterSide;
import syvilor.client.screen.HubTestSupport;
import syvilor.flea.FleaMarketData;
import syvilor.flea.FleaOffer;
import syvilor.flea.FleaOfferStatus;
import syvilor.network.character.CreateCharacterPacket;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 26: the flea market, through the gear tab's SELL action and the hub's FLEA tab. */
class FleaJobTest {

    @Test
    void listSellBuyAndClaimTheBalance() throws Exception {
        Host host = hub("FleaSeller");
        level(host, 15);
        // Another player, connected from elsewhere, with a character at level 15.
        ServerPlayer other = HubTestSupport.otherPlayer(host, "FleaBuyer");
        try {
            sendAs(other, new CreateCharacterPacket(CharacterSide.BEAR));
            level(other, 15);
            FleaMarketData market = FleaMarketData.get(host.server());
            long start = roubles(host);

            // LIST: the Berkut backpack at stash cell 5,0, from its context menu's SELL, for 20 000.
            tab(host, "GEAR");
            host.run("click 765 100 right");
            HubTestSupport.click(host, "SELL");
            // The price box, on its label's row, right of it.
            String[] price = HubTestSupport.at(host, "Price (RUB)").split(" ");
            host.run("click " + (Integer.parseInt(price[0]) + 120) + " " + price[1]);
            host.run("type 20000");
            pause(300);
            host.tick(7);
            String feeLine = host.screenText().stream().filter(l -> l.contains("Listing fee")).findFirst().orElseThrow();
            long fee = Long.parseLong(feeLine.replaceAll(".*Listing fee (\\d+) RUB", "$1"));
            assertTrue(fee > 0);
            HubTestSupport.click(host, "LIST");
            host.tick(1);
            FleaOffer listed = market.offersOf(host.player().getUUID()).get(0);
            assertEquals(FleaOfferStatus.ACTIVE, listed.getStatus());
            assertEquals(20_000, listed.getPricePerUnit());
            assertEquals(2, count(host, "berkut"));
            assertEquals(start - fee, roubles(host));

            // The other player buys it; the proceeds wait in the seller's flea balance.
            int theirBerkuts = count(other, "berkut");
            sendAs(other, new BuyFleaOfferPacket(listed.getOfferId(), 1));
            assertEquals(theirBerkuts + 1, count(other, "berkut"));
            assertEquals(FleaOfferStatus.SOLD, listed.getStatus());
            assertEquals(20_000, market.getPendingBalance(host.player().getUUID()));

            // The other player lists an MRE; BROWSE finds it by the searched name, and BUY buys it.
            var mre = find(other, "mre");
            pause(300);
            sendAs(other, new CreateFleaOfferPacket(mre.getGridX(), mre.getGridY(), 1, 5_000, 24));
            int mres = count(host, "mre");
            pause(300);
            tab(host, "FLEA MARKET");
            HubTestSupport.click(host, "ui.syvilor.flea.search_hint");
            host.run("type mre");
            pause(300);
            host.run("key ENTER");
            host.tick(1);
            assertTrue(HubTestSupport.shows(host, "FleaBuyer"));
            pause(300);
            HubTestSupport.click(host, "ui.syvilor.flea.buy");
            host.tick(1);
            assertEquals(mres + 1, count(host, "mre"));
            assertEquals(start - fee - 5_000, roubles(host));

            // CLAIM ALL moves the balance into the stash.
            pause(300);
            HubTestSupport.click(host, "ui.syvilor.flea.sync");
            host.tick(1);
            pause(300);
            HubTestSupport.click(host, "ui.syvilor.flea.claim_all");
            host.tick(1);
            assertEquals(start - fee - 5_000 + 20_000, roubles(host));
            assertEquals(0, market.getPendingBalance(host.player().getUUID()));
        } finally {
            host.server().getPlayerList().remove(other);
        }
    }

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
            host.run("click " + (Integer.parseInt(price[0]) + 120) + " " + price[1]);
            host.run("type 20000");
            pause(300);
            host.tick(7);
            HubTestSupport.click(host, "LIST");
            host.tick(1);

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
            HubTestSupport.clickAfter(host, "FleaTrader", "ui.syvilor.flea.buy");
            host.tick(1);
            assertEquals(start - 20_000, roubles(host));
            assertEquals(berkuts + 1, count(host, "berkut"));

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
        } finally {
            host.run("as FleaShopper");
            host.server().getPlayerList().remove(seller);
        }
    }
}
