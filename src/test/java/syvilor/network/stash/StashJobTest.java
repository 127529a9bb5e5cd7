package syvilor.network.stash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.gui.stash.StashTestSupport.at;
import static syvilor.gui.stash.StashTestSupport.backToGame;
import static syvilor.gui.stash.StashTestSupport.assertClientSynced;
import static syvilor.gui.stash.StashTestSupport.character;
import static syvilor.gui.stash.StashTestSupport.drag;
import static syvilor.gui.stash.StashTestSupport.equipped;
import static syvilor.gui.stash.StashTestSupport.gearTab;
import static syvilor.gui.stash.StashTestSupport.roubles;
import static syvilor.gui.stash.StashTestSupport.stash;
import static syvilor.gui.stash.StashTestSupport.stashBlockAhead;
import static syvilor.gui.stash.StashTestSupport.stashX;
import static syvilor.gui.stash.StashTestSupport.stashY;

import syvilor.gui.stash.StashScreen;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/**
 * Job 5: the stash screen, in the hub's gear tab or opened with F on a stash block. The starter kit
 * lies in the stash: roubles at 0,0 (1,000,000) and 1,0 (500,000), BearCaps at 2..4,0, a Berkut
 * backpack at 5,0, an MRE (1x2) at 4,1.
 */
class StashJobTest {

    @Test
    void theStashScreenMovesRotatesMergesSplitsEquipsUnequipsAndSorts() throws Exception {
        Host host = gearTab("StashJob");
        GridInventory stash = stash(host);

        // Equip the Berkut by dropping it on the backpack box.
        drag(host, stashX(5), stashY(0), 340, 280);
        assertEquals("berkut", equipped(character(host), EquipmentSlotType.BACKPACK));
        assertNull(at(stash, 5, 0));

        // Move a BearCap into the freed cells.
        drag(host, stashX(4), stashY(0), stashX(6), stashY(1));
        assertNull(at(stash, 4, 0));
        assertEquals("bearcapblk", at(stash, 6, 1));

        // R turns the held MRE: it lands lying across two columns.
        host.run("press " + stashX(4) + " " + stashY(1));
        host.run("drag " + stashX(5) + " " + stashY(3));
        host.run("key R");
        host.run("release " + stashX(5) + " " + stashY(3));
        host.tick(1);
        PlacedItem mre = stash.getItemAt(6, 3);
        assertEquals("mre", at(stash, 5, 3));
        assertTrue(mre.getItem().isRotated() && mre.getGridX() == 5 && mre.getItem().getHeight() == 1);

        // Roubles merge up to 1,000,000 a stack: what does not fit stays behind.
        drag(host, stashX(0), stashY(0), stashX(1), stashY(0));
        assertEquals(1_000_000, roubles(stash.getItemAt(1, 0)));
        assertEquals(500_000, roubles(stash.getItemAt(0, 0)));

        // Ctrl-drag splits; the popup starts at half the stack and Enter confirms.
        host.run("key LEFT_CONTROL down");
        drag(host, stashX(1), stashY(0), stashX(7), stashY(0));
        host.run("key LEFT_CONTROL up");
        host.run("key ENTER");
        host.tick(1);
        assertEquals(500_000, roubles(stash.getItemAt(1, 0)));
        assertEquals(500_000, roubles(stash.getItemAt(7, 0)));

        // The backpack goes back to the stash where it is dropped, below the kit (scrolled to row 10).
        host.run("scroll " + stashX(2) + " " + stashY(2) + " -10");
        drag(host, 340, 280, stashX(0), stashY(18 - 10));
        assertNull(equipped(character(host), EquipmentSlotType.BACKPACK));
        assertEquals("berkut", at(stash, 0, 18));
        assertClientSynced(host);

        // SORT packs the largest items first from the top-left.
        int count = stash.getItems().size();
        host.run("click 912 83");
        host.tick(1);
        assertEquals("berkut", at(stash, 0, 0));
        assertEquals(count, stash.getItems().size());
        assertClientSynced(host);
    }

    @Test
    void aRoubleStackDroppedBackOnItsOwnCellStaysAsItWas() throws Exception {
        Host host = gearTab("StashSelfDrop");
        GridInventory stash = stash(host);
        drag(host, stashX(1), stashY(0), stashX(1) + 5, stashY(0) + 5);
        assertEquals(500_000, roubles(stash.getItemAt(1, 0)));
        assertClientSynced(host);
    }

    @Test
    void aClickOnTheSplitSlidersRightEndMovesTheWholeSplit() throws Exception {
        Host host = gearTab("StashSplitSliderEnd");
        GridInventory stash = stash(host);
        drag(host, stashX(5), stashY(0), 340, 280);
        host.run("key LEFT_CONTROL down");
        drag(host, stashX(1), stashY(0), stashX(7), stashY(0));
        host.run("key LEFT_CONTROL up");
        // The 300 px slider starts 40 px into the 500 x 220 window centred on the 960 x 540 GUI.
        host.run("click " + (230 + 40 + 300) + " " + (160 + 95));
        host.run("key ENTER");
        host.tick(1);
        assertEquals(1, roubles(stash.getItemAt(1, 0)));
        assertEquals(499_999, roubles(stash.getItemAt(7, 0)));
    }

    @Test
    void fOnAStashBlockOpensTheStashScreen() throws Exception {
        Host host = gearTab("StashBlockOpener");
        backToGame(host);
        BlockPos pos = stashBlockAhead(host, 2);
        try {
            host.run("key F");
            host.tick(2);
            assertInstanceOf(StashScreen.class, Minecraft.getInstance().screen);
            // The standalone screen works as in the hub, without the hub's 40 px band.
            drag(host, stashX(2), stashY(0) - 40, 150, 110);
            assertEquals("bearcapblk", equipped(character(host), EquipmentSlotType.HEADWEAR));
            assertClientSynced(host);
        } finally {
            host.player().serverLevel().removeBlock(pos, false);
        }
    }
}
