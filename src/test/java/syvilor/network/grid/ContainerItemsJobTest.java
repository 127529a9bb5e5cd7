package syvilor.network.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static syvilor.gui.stash.StashTestSupport.assertClientSynced;
import static syvilor.gui.stash.StashTestSupport.at;
import static syvilor.gui.stash.StashTestSupport.character;
import static syvilor.gui.stash.StashTestSupport.drag;
import static syvilor.gui.stash.StashTestSupport.gearTab;
import static syvilor.gui.stash.StashTestSupport.id;
import static syvilor.gui.stash.StashTestSupport.inside;
import static syvilor.gui.stash.StashTestSupport.stash;
import static syvilor.gui.stash.StashTestSupport.stashX;
import static syvilor.gui.stash.StashTestSupport.stashY;
import static syvilor.gui.stash.StashTestSupport.worn;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;

import org.junit.jupiter.api.Test;
import standin.host.Host;

/**
 * Job 7: putting items into container items and taking them out. The kit's second Berkut lies in
 * the stash at 0,1; a double click opens a container item's grid in a popup (the first at 700,60 of
 * the stash screen, each further one 18 px lower right), whose cells are 30 px from 4,20 inside it.
 */
class ContainerItemsJobTest {

    @Test
    void itemsGoIntoContainerItemsAndComeBackOut() throws Exception {
        Host host = gearTab("Containers");
        // The Analgin dropped on the stash Berkut goes inside it.
        drag(host, stashX(3), stashY(8), stashX(0), stashY(1));
        assertNull(at(stash(host), 3, 8));
        assertEquals("analgin", at(inside(host, stash(host).getItemAt(0, 1)), 0, 0));
        // Opened with a double click, dragged from its popup back to the stash.
        host.run("click " + stashX(0) + " " + stashY(1));
        host.run("click " + stashX(0) + " " + stashY(1));
        drag(host, 719, 135, stashX(3), stashY(8));
        assertEquals("analgin", at(stash(host), 3, 8));
        assertEquals(0, inside(host, stash(host).getItemAt(0, 1)).getItems().size());
        host.run("click 820 108");

        // A Commando rig carried in the worn Berkut takes a BearCap from a pocket.
        drag(host, stashX(5), stashY(0), 340, 280);
        drag(host, stashX(0), stashY(9), 455, 295);
        drag(host, stashX(2), stashY(0), 325, 215);
        drag(host, 325, 215, 425, 295);
        assertNull(character(host).getPocketInventory().getItem(0));
        PlacedItem commando = worn(host, EquipmentSlotType.BACKPACK).getItemAt(0, 0);
        assertEquals("bearcapblk", at(inside(host, commando), 0, 0));
        // Ctrl-click in its popup moves the BearCap out to the first free place of the gear: pocket 0.
        host.run("click 425 295");
        host.run("click 425 295");
        host.run("key LEFT_CONTROL down");
        host.run("click 737 153");
        host.run("key LEFT_CONTROL up");
        host.tick(1);
        commando = worn(host, EquipmentSlotType.BACKPACK).getItemAt(0, 0);
        assertEquals(0, inside(host, commando).getItems().size());
        assertEquals("bearcapblk", id(character(host).getPocketInventory().getItem(0)));
        assertClientSynced(host);
    }
}
