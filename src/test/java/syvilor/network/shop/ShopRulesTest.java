/*
 * Sends shop purchase packets straight to the server, with and without BS coins in the stash, and
 * redeems one code twice through the SHOP tab, checking stash height and coin total each time. The
 * coins helper places a BS coin stack carrying its amount, then pushes a full stash sync so the
 * client sees what the server holds. The product indices sent are chosen per test: 8 for the x2
 * expansion, 0 for the edition, 5 and 4 for the two bundles.
 */
package syvilor.network.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.stash;
import static syvilor.client.screen.hub.HubJobSupport.tab;

import java.nio.file.Files;
import java.nio.file.Path;

import syvilor.attachments.ModAttachments;
import syvilor.client.screen.HubTestSupport;
import syvilor.component.ModDataComponents;
import syvilor.inventory.grid.GridItem;
import syvilor.items.ModItems;
import syvilor.network.stash.StashSync;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules the shop rests on: the coins, one stash bundle, editions only for money, a code once. */
class ShopRulesTest {

    /** BS coins in the stash, as a web grant brings them. */
    static void coins(Host host, int amount) {
        ItemStack stack = new ItemStack(ModItems.BSCOIN.get());
        // The amount sits in a data component, which ShopJobTest.bsCoins sums over every coin
        // stack, counting 0 where it is absent.
        stack.set(ModDataComponents.BS_COIN_AMOUNT.get(), amount);
        stash(host).addItem(new GridItem(stack, 1, 1));
        // The full sync follows the server-side add so the client's stash matches before any
        // purchase.
        StashSync.sendFull(host.player(), host.player().getData(ModAttachments.STASH.get()));
    }

    @Test
    void withoutCoinsNothingIsBoughtAndEditionsAreNotForCoins() throws Exception {
        Host host = hub("ShopPoor");
        int height = stash(host).getHeight();
        // Stash Expansion x2 (300 BS) with no coins.
        PacketDistributor.sendToServer(new ShopPurchasePacket(8));
        // With no coins the purchase is refused, so the height stays as read above.
        assertEquals(height, stash(host).getHeight());

        // The Left Behind Edition is sold for money only.
        coins(host, 100_000);
        PacketDistributor.sendToServer(new ShopPurchasePacket(0));
        // The balance is unchanged: the edition cannot be paid for with coins.
        assertEquals(100_000, ShopJobTest.bsCoins(host));
    }

    @Test
    void aStashBundleIsBoughtOnlyOnce() throws Exception {
        Host host = hub("ShopBundles");
        coins(host, 20_000);
        // Stash Bundle 40/80, then 60/80.
        PacketDistributor.sendToServer(new ShopPurchasePacket(5));
        PacketDistributor.sendToServer(new ShopPurchasePacket(4));
        // Only the first bundle applies, giving 40 rows; the second, 60/80, is refused once a
        // bundle is owned.
        assertEquals(40, stash(host).getHeight());
        // Only the first bundle is paid for: 20 000 - 5 550 = 14 450 left.
        assertEquals(20_000 - 5_550, ShopJobTest.bsCoins(host));
    }

    @Test
    void aCodeIsRedeemedOnce() throws Exception {
        Host host = hub("ShopCode");
        Path data = Files.createTempFile("code", ".json");
        Files.writeString(data, "{\"codes\": {\"T7-ONCE\": {\"grants\": [{\"itemType\": \"currency\", \"itemKey\": \"bss_coin\","
                + " \"quantity\": 100, \"displayName\": \"100 BS\"}]}}}");
        host.web().load(data);
        tab(host, "SHOP");
        host.run("click 60 394");
        host.run("type T7-ONCE");
        host.run("click 78 420");
        // Waits until the 100 coins from the first redemption have arrived.
        host.tickUntil(() -> ShopJobTest.bsCoins(host) == 100);

        host.run("click 60 394");
        host.run("type T7-ONCE");
        host.run("click 78 420");
        // The second attempt is refused with Invalid or used; five more ticks give any late grant
        // time to land before the total is checked to still be 100.
        host.tickUntil(() -> HubTestSupport.shows(host, "Invalid or used"));
        host.tick(5);
        assertEquals(100, ShopJobTest.bsCoins(host));
    }
}
