package syvilor.network.pickup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.gui.stash.StashTestSupport.backToGame;
import static syvilor.gui.stash.StashTestSupport.character;
import static syvilor.gui.stash.StashTestSupport.drag;
import static syvilor.gui.stash.StashTestSupport.equipped;
import static syvilor.gui.stash.StashTestSupport.gearTab;
import static syvilor.gui.stash.StashTestSupport.worn;
import static syvilor.network.pickup.PickupJobTest.lootAhead;

import syvilor.entity.GroundLootEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;

import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules a pickup rests on: where the item goes, a full inventory, and reach. */
class PickupRulesTest {

    @Test
    void gearFindsItsSlotFirstAndAFullInventoryRefuses() throws Exception {
        Host host = gearTab("PickerFull");
        // The pouch (2x2) filled with a ComTac headset from the stash: nothing but pockets is left.
        drag(host, 890, 105, 425, 385);
        backToGame(host);
        // A BearCap, that a pocket would take, goes on the head.
        lootAhead(host, ModItems.BEAR_CAP_BLK.get(), 0.8);
        host.run("key F");
        host.tick(2);
        assertEquals("bearcapblk", equipped(character(host), EquipmentSlotType.HEADWEAR));
        assertNull(character(host).getPocketInventory().getItem(0));
        // An MRE (1x2) finds no room: it stays on the ground and the client shows why.
        GroundLootEntity mre = lootAhead(host, ModItems.MRE.get(), 0.8);
        try {
            host.run("key F");
            host.tick(2);
            assertTrue(mre.isAlive());
            assertEquals(1, worn(host, EquipmentSlotType.POUCH).getItems().size());
            assertTrue(host.screenText().stream().anyMatch(line -> line.endsWith("toast.syvilor.stash_full.pickup")));
        } finally {
            mre.discard();
        }
    }

    @Test
    void lootOutOfReachIsNotPickedUp() throws Exception {
        Host host = gearTab("PickerFar");
        backToGame(host);
        GroundLootEntity loot = lootAhead(host, ModItems.ANALGIN.get(), 2.6);
        try {
            host.run("key F");
            host.tick(2);
            assertTrue(loot.isAlive());
            assertNull(character(host).getPocketInventory().getItem(0));
        } finally {
            loot.discard();
        }
    }
}
