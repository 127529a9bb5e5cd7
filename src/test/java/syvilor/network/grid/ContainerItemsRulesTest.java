package syvilor.network.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.gui.stash.StashTestSupport.assertClientSynced;
import static syvilor.gui.stash.StashTestSupport.at;
import static syvilor.gui.stash.StashTestSupport.drag;
import static syvilor.gui.stash.StashTestSupport.gearTab;
import static syvilor.gui.stash.StashTestSupport.give;
import static syvilor.gui.stash.StashTestSupport.inside;
import static syvilor.gui.stash.StashTestSupport.stash;
import static syvilor.gui.stash.StashTestSupport.stashX;
import static syvilor.gui.stash.StashTestSupport.stashY;

import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;

import org.junit.jupiter.api.Test;
import standin.host.Host;

/**
 * The rules container items rest on: what a restricted container allows, turning to fit, a
 * container too small, and a taken target. In the kit a Berkut lies at 0,1 and one at 4,5, a
 * Commando rig (four 1x2 cells over four 1x1) at 0,9.
 */
class ContainerItemsRulesTest {

    @Test
    void aThermalBagTakesOnlyFoodAndDrink() throws Exception {
        Host host = gearTab("ThermalBag");
        // Room at 5..8 x 0..4 once the Berkut at 5,0 is worn.
        drag(host, stashX(5), stashY(0), 340, 280);
        give(host, ModItems.MR_HOLODILNICK_THERMAL_BAG.get(), 5, 0);
        drag(host, stashX(3), stashY(8), stashX(6), stashY(1));
        assertEquals("analgin", at(stash(host), 3, 8));
        drag(host, stashX(4), stashY(1), stashX(6), stashY(1));
        assertNull(at(stash(host), 4, 1));
        assertEquals("mre", at(inside(host, stash(host).getItemAt(5, 0)), 0, 0));
        assertClientSynced(host);
    }

    @Test
    void anItemThatFitsOnlyTurnedGoesInTurned() throws Exception {
        Host host = gearTab("TurnToFit");
        // The MRE turned lying (2x1) with R is dropped on the Commando, whose cells are one wide.
        host.run("press " + stashX(4) + " " + stashY(1));
        host.run("key R");
        host.run("drag " + stashX(1) + " " + stashY(10));
        host.run("release " + stashX(1) + " " + stashY(10));
        host.tick(1);
        PlacedItem mre = inside(host, stash(host).getItemAt(0, 9)).getItemAt(0, 0);
        assertEquals("mre", syvilor.gui.stash.StashTestSupport.id(mre));
        assertFalse(mre.getItem().isRotated());
        assertEquals(2, mre.getItem().getHeight());
        assertNull(at(stash(host), 4, 1));
        assertClientSynced(host);
    }

    @Test
    void aContainerTooSmallForTheItemLeavesItWhereItWas() throws Exception {
        Host host = gearTab("TooBig");
        // A Berkut (4x5) fits neither way into a Berkut's 4x4 and 2x2 cells.
        drag(host, stashX(4), stashY(5), stashX(1), stashY(2));
        PlacedItem berkut = stash(host).getItemAt(4, 5);
        assertEquals("berkut", syvilor.gui.stash.StashTestSupport.id(berkut));
        assertFalse(berkut.getItem().isRotated());
        assertEquals(0, inside(host, stash(host).getItemAt(0, 1)).getItems().size());
        assertClientSynced(host);
    }

    @Test
    void anItemDroppedFromAPopupOnATakenStashCellStaysInItsContainer() throws Exception {
        Host host = gearTab("PopupTaken");
        drag(host, stashX(3), stashY(8), stashX(0), stashY(1));
        host.run("click " + stashX(0) + " " + stashY(1));
        host.run("click " + stashX(0) + " " + stashY(1));
        assertTrue(host.screenText().contains("  704,104  item.syvilor.berkut"), "the Berkut's popup is open");
        // Onto the BearCap at 2,0.
        drag(host, 719, 135, stashX(2), stashY(0));
        GridInventory berkut = inside(host, stash(host).getItemAt(0, 1));
        assertEquals("analgin", at(berkut, 0, 0));
        assertEquals("bearcapblk", at(stash(host), 2, 0));
        assertNull(at(stash(host), 3, 8));
        assertClientSynced(host);
    }
}
