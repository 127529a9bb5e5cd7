/*
 * Checks the limits of the context menu's actions. An item the player never identified may offer
 * only two actions, a cancelled discard keeps the item, a repair is refused when the stash holds
 * no money, and a medkit is not used on a player who needs no healing. Each test builds on the
 * gearTab stash. Results are read from server state or from the lines on screen.
 */
package syvilor.network.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static syvilor.gui.stash.StashTestSupport.at;
import static syvilor.gui.stash.StashTestSupport.choose;
import static syvilor.gui.stash.StashTestSupport.clickText;
import static syvilor.gui.stash.StashTestSupport.drag;
import static syvilor.gui.stash.StashTestSupport.gearTab;
import static syvilor.gui.stash.StashTestSupport.stash;
import static syvilor.gui.stash.StashTestSupport.stashX;
import static syvilor.gui.stash.StashTestSupport.stashY;

import java.util.List;

import syvilor.attachments.ModAttachments;
import syvilor.event.EatingHandler;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.medical.Ai2MedkitItem;
import syvilor.network.stash.StashSync;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules the context menu's actions rest on. */
class ContextMenuRulesTest {

    @Test
    void anUnidentifiedItemOffersOnlyInspectAndDiscard() throws Exception {
        Host host = gearTab("Unknown");
        // Drags the item at 5,0 out to 340,280, freeing cells for the MP5.
        drag(host, stashX(5), stashY(0), 340, 280);
        // An MP5 the player never identified, in the freed cells.
        stash(host).placeItem(new PlacedItem(new GridItem(new ItemStack(ModItems.MP5.get()), 4, 2), 5, 0));
        // The MP5 was placed on the server, so a full sync shows it on the client before the
        // click.
        StashSync.sendFull(host.player(), host.player().getData(ModAttachments.STASH.get()));
        host.tick(1);
        // Captured before the right click, so the menu's lines are those that were not there
        // before.
        List<String> before = host.screenText();
        host.run("click " + stashX(5) + " " + stashY(0) + " right");
        // What the click added: the menu's header (the item's name), then its actions.
        List<String> menu = host.screenText().stream().filter(l -> !before.contains(l)).map(l -> l.trim().split("  ", 2)[1]).toList();
        // Element 0 is the header, so only INSPECT then DISCARD may follow, in that order.
        assertEquals(List.of("INSPECT", "DISCARD"), menu.subList(1, menu.size()));
    }

    @Test
    void cancellingADiscardKeepsTheItem() throws Exception {
        Host host = gearTab("KeepIt");
        choose(host, stashX(2), stashY(0), "DISCARD");
        clickText(host, "CANCEL");
        host.tick(1);
        assertEquals("bearcapblk", at(stash(host), 2, 0));
        // No line ends in CONFIRM, so the confirmation dialog is closed.
        assertFalse(host.screenText().stream().anyMatch(l -> l.endsWith("CONFIRM")));
    }

    @Test
    void aRepairIsRefusedWithoutTheMoneyInTheStash() throws Exception {
        Host host = gearTab("Broke");
        GridInventory stash = stash(host);
        // Discards both money stacks, at 0,0 and 1,0, each confirmed and given a tick.
        for (int x = 0; x < 2; x++) {
            choose(host, stashX(x), stashY(0), "DISCARD");
            clickText(host, "CONFIRM");
            host.tick(1);
        }
        assertNull(at(stash, 0, 0));
        assertNull(at(stash, 1, 0));
        ItemStack paca = stash.getItemAt(8, 5).getItem().getStack();
        EquipmentBaseItem armour = (EquipmentBaseItem) paca.getItem();
        // Set to 20, the value that must still stand after the refused repair.
        armour.setCurrentDurability(paca, 20);
        StashSync.sendFull(host.player(), host.player().getData(ModAttachments.STASH.get()));
        host.tick(1);
        choose(host, stashX(8), stashY(5), "REPAIR");
        clickText(host, "CONFIRM");
        host.tick(1);
        // The repair was confirmed, so an unchanged 20 shows the server refused it.
        assertEquals(20, armour.getCurrentDurability(stash.getItemAt(8, 5).getItem().getStack()));
    }

    @Test
    void aMedkitIsNotUsedWhenNothingNeedsHealing() throws Exception {
        Host host = gearTab("Healthy");
        // The AI-2 kits lie at row 16: the stash scrolled down ten rows.
        host.run("scroll " + stashX(2) + " " + stashY(2) + " -10");
        // 16 − 10 = 6 is the kit's row on screen after the scroll.
        choose(host, stashX(2), stashY(16 - 10), "USE");
        host.tick(1);
        // No use has started one tick after choosing USE.
        assertFalse(EatingHandler.isEating(host.player()));
        host.tick(100);
        ItemStack ai2 = stash(host).getItemAt(2, 16).getItem().getStack();
        // After another 100 ticks the kit at 2,16 still holds MAX_USES, so none were spent.
        assertEquals(Ai2MedkitItem.MAX_USES, ((Ai2MedkitItem) ai2.getItem()).medkitUses(ai2));
    }
}
