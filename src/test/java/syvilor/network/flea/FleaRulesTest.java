/*
 * Checks the flea market's server-side rules by sending offer and purchase packets or clicking the
 * hub's FLEA MARKET tab, then reading FleaMarketData, the stash's item counts and the player's
 * roubles. The first test covers the level gate and buying one's own offer. The second test lists
 * an item, cancels it and claims it back. The third test brings in a second player as seller and
 * checks the category filter and the price sort. Each test starts its own hub under a distinct
 * player name.
 */
package syvilor.network.flea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.client.screen.hub.HubJobSupport.count;
import static syvilor.client.screen.hub.HubJobSupport.find;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.level;
import static syvilor.client.screen.hub.HubJobSupport.pause;
import static syvilor.client.screen.hub.HubJobSupport.roubles;
import static syvilor.client.screen.hub.HubJobSupport.sendAs;
import static syvilor.client.screen.hub.HubJobSupport.tab;

import syvilor.character.CharacterSide;
import syvilor.client.screen.HubTestSupport;
import syvilor.flea.FleaMarketData;
import syvilor.flea.FleaOfferStatus;
import syvilor.network.character.CreateCharacterPacket;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules the flea market rests on: the level gate, own offers, cancelling and returns, filters and sorting. */
class FleaRulesTest {

    @Test
    void belowLevel15NothingListsAndNobodyBuysHisOwnOffer() throws Exception {
        Host host = hub("FleaLevels");
        FleaMarketData market = FleaMarketData.get(host.server());
        level(host, 14);
        // The packet offers the item at stash cell 5,0 (the 20_000 is the price). At level 14 it
        // is refused: no offer is recorded and all three Berkuts stay in the stash.
        PacketDistributor.sendToServer(new CreateFleaOfferPacket(5, 0, 1, 20_000, 24));
        assertTrue(market.offersOf(host.player().getUUID()).isEmpty());
        assertEquals(3, count(host, "berkut"));

        level(host, 15);
        pause(300);
        PacketDistributor.sendToServer(new CreateFleaOfferPacket(5, 0, 1, 20_000, 24));
        // At level 15 the same packet succeeds. The first offer is this one, and listing it takes
        // one Berkut out of the stash.
        var offer = market.offersOf(host.player().getUUID()).get(0);
        pause(300);
        // Buying one's own offer is refused. The offer stays ACTIVE and the listed Berkut does not
        // come back, so the count stays at 2.
        PacketDistributor.sendToServer(new BuyFleaOfferPacket(offer.getOfferId(), 1));
        assertEquals(FleaOfferStatus.ACTIVE, offer.getStatus());
        assertEquals(2, count(host, "berkut"));
    }

    @Test
    void aCancelledOfferComesBackThroughReturnsButTheFeeDoesNot() throws Exception {
        Host host = hub("FleaCanceller");
        level(host, 15);
        long start = roubles(host);
        PacketDistributor.sendToServer(new CreateFleaOfferPacket(5, 0, 1, 20_000, 24));
        // The fee is the drop in roubles across the listing, and the test requires it to be
        // positive.
        long fee = start - roubles(host);
        assertTrue(fee > 0);

        // MY OFFERS: CANCEL on the offer, then CLAIM on the returned item.
        pause(300);
        tab(host, "FLEA MARKET");
        pause(300);
        HubTestSupport.click(host, "ui.syvilor.flea.my_offers");
        host.tick(1);
        pause(300);
        HubTestSupport.click(host, "ui.syvilor.flea.cancel");
        host.tick(1);
        // Cancelling only marks the offer CANCELLED. The item stays out of the stash (2 Berkuts)
        // until CLAIM is pressed.
        assertEquals(FleaOfferStatus.CANCELLED, FleaMarketData.get(host.server()).offersOf(host.player().getUUID()).get(0).getStatus());
        assertEquals(2, count(host, "berkut"));
        pause(300);
        HubTestSupport.click(host, "ui.syvilor.flea.claim");
        host.tick(1);
        assertEquals(3, count(host, "berkut"));
        // After the claim the Berkut count is back to 3, but the roubles still lack the fee: it is
        // kept.
        assertEquals(start - fee, roubles(host));
    }

    @Test
    void browsingFiltersByCategoryAndSortsByPrice() throws Exception {
        Host host = hub("FleaBrowser");
        level(host, 15);
        // The seller is a second player on the same server. The finally block removes it so it
        // does not stay in the player list.
        ServerPlayer seller = HubTestSupport.otherPlayer(host, "FleaVendor");
        try {
            sendAs(seller, new CreateCharacterPacket(CharacterSide.BEAR));
            level(seller, 15);
            // Two painkillers and a ration on offer.
            for (long price : new long[] {9_000, 4_000}) {
                // find is called on each pass because the analgin listed on the pass before has
                // left the seller's stash.
                var analgin = find(seller, "analgin");
                sendAs(seller, new CreateFleaOfferPacket(analgin.getGridX(), analgin.getGridY(), 1, price, 24));
                pause(300);
            }
            var mre = find(seller, "mre");
            sendAs(seller, new CreateFleaOfferPacket(mre.getGridX(), mre.getGridY(), 1, 5_000, 24));

            tab(host, "FLEA MARKET");
            pause(300);
            HubTestSupport.click(host, "Medication");
            host.tick(1);
            // The Medication filter keeps the 4,000 painkiller and hides the 5,000 MRE.
            assertTrue(HubTestSupport.shows(host, "4,000"));
            assertFalse(HubTestSupport.shows(host, "5,000"));
            // Lowest price first; the sort button turns it to highest first.
            assertTrue(y(host, "4,000") < y(host, "9,000"));
            pause(300);
            HubTestSupport.click(host, "ui.syvilor.flea.sort_by");
            host.tick(1);
            assertTrue(y(host, "9,000") < y(host, "4,000"));
        } finally {
            host.server().getPlayerList().remove(seller);
        }
    }

    /**
     * Reads the second space-separated field of HubTestSupport.at for that text as a vertical
     * position. A smaller value is higher on screen, which is what the sort assertions compare.
     */
    static int y(Host host, String text) {
        return Integer.parseInt(HubTestSupport.at(host, text).split(" ")[1]);
    }
}
