package syvilor.network.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static syvilor.client.screen.hub.HubJobSupport.count;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.stash;
import static syvilor.client.screen.hub.HubJobSupport.tab;
import static syvilor.raid.RaidTestSupport.chat;

import java.nio.file.Files;
import java.nio.file.Path;

import syvilor.client.ClientEditionData;
import syvilor.client.screen.HubTestSupport;
import syvilor.component.ModDataComponents;
import syvilor.config.ShopItemConfigManager;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;

import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 31: the shop, through the hub's SHOP tab. */
class ShopJobTest {

    static int bsCoins(Host host) {
        int total = 0;
        for (PlacedItem p : stash(host).getItems()) {
            if (p.getItem().getStack().is(ModItems.BSCOIN.get())) {
                total += p.getItem().getStack().getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
            }
        }
        return total;
    }

    /** Clicks the product card, then BUY twice (arm, confirm) in its popup, the last BUY drawn (over the page's). */
    static void buy(Host host, String product) {
        HubTestSupport.click(host, product);
        String buy = null;
        for (String line : host.screenText()) {
            if (line.endsWith("  BUY")) buy = line.trim().split("  ")[0].replace(',', ' ');
        }
        host.run("click " + buy);
        host.run("click " + buy);
        host.tick(1);
    }

    @Test
    void redeemACodeGetWebGrantsAndBuyWithBsCoins() throws Exception {
        Host host = hub("Shopper");
        String me = host.player().getUUID().toString();
        // The web store holds a bought item for this player, and a code worth 2 000 BS coins.
        Path data = Files.createTempFile("shop", ".json");
        Files.writeString(data, "{\"grants\": {\"" + me + "\": [{\"itemType\": \"item\", \"itemKey\": \"syvilor:sugar\","
                + " \"quantity\": 1, \"displayName\": \"Sugar\"}]},"
                + " \"codes\": {\"T7-SPRING\": {\"message\": \"Spring gift\", \"grants\": [{\"itemType\": \"currency\","
                + " \"itemKey\": \"bss_coin\", \"quantity\": 2000, \"displayName\": \"2000 BS\"}]}}}");
        host.web().load(data);
        // An operator's shop item: one sugar for 100 BS.
        var special = ShopItemConfigManager.add("syvilor:sugar", 1, 100);
        try {
            tab(host, "SHOP");

            // REDEEM CODE: the code's coins and the waiting web grant both land in the stash.
            host.run("click 60 394");
            host.run("type t7-spring");
            host.run("click 78 420");
            host.tickUntil(() -> bsCoins(host) == 2_000 && count(host, "sugar") == 1);
            host.tickUntil(() -> HubTestSupport.shows(host, "Spring gift"));

            // STASH: the x2 expansion (300 BS) adds two rows.
            int height = stash(host).getHeight();
            host.run("click 60 280");
            host.run("scroll 400 300 -20");
            buy(host, "Stash Expansion x2");
            assertEquals(height + 2, stash(host).getHeight());
            assertEquals(1_700, bsCoins(host));

            // SPECIAL: the configured item.
            host.run("click 60 328");
            buy(host, "item.syvilor.sugar");
            assertEquals(2, count(host, "sugar"));
            assertEquals(1_600, bsCoins(host));

            // EDITIONS: none is owned (the web answers "not owned"), so none shows as OWNED.
            host.run("click 60 232");
            assertEquals(0, ClientEditionData.ownedTier);
            assertFalse(HubTestSupport.shows(host, "OWNED"));
        } finally {
            ShopItemConfigManager.remove(special.id());
        }
    }

    @Test
    void aWebGrantTooLargeForTheStashStaysWaiting() throws Exception {
        Host host = hub("Hoarder");
        // A code worth 5 000 sugar: more than the 64 stacks of 64 that one grant may fill.
        Path data = Files.createTempFile("shop", ".json");
        Files.writeString(data, "{\"codes\": {\"T7-BULK\": {\"grants\": [{\"itemType\": \"item\", \"itemKey\": \"syvilor:sugar\","
                + " \"quantity\": 5000, \"displayName\": \"Sugar\"}]}}}");
        host.web().load(data);
        tab(host, "SHOP");
        host.run("click 60 394");
        host.run("type T7-BULK");
        host.run("click 78 420");
        // Nothing is placed, and the player is told the grant is still waiting rather than received.
        host.tickUntil(() -> chat(host.player()).stream().anyMatch(m -> m.contains("ยังรับไม่ได้")));
        assertEquals(0, count(host, "sugar"));
        assertFalse(chat(host.player()).stream().anyMatch(m -> m.contains("รับไอเทมจากเว็บแล้ว")));
    }
}
