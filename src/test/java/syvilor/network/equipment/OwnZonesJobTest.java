package syvilor.network.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static syvilor.gui.stash.StashTestSupport.assertClientSynced;
import static syvilor.gui.stash.StashTestSupport.at;
import static syvilor.gui.stash.StashTestSupport.character;
import static syvilor.gui.stash.StashTestSupport.drag;
import static syvilor.gui.stash.StashTestSupport.equipped;
import static syvilor.gui.stash.StashTestSupport.gearTab;
import static syvilor.gui.stash.StashTestSupport.give;
import static syvilor.gui.stash.StashTestSupport.id;
import static syvilor.gui.stash.StashTestSupport.stash;
import static syvilor.gui.stash.StashTestSupport.stashX;
import static syvilor.gui.stash.StashTestSupport.stashY;
import static syvilor.gui.stash.StashTestSupport.worn;

import syvilor.blocks.ModBlocks;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.loot.LootWorld;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/**
 * Job 6: moving gear between the stash, the worn rig (Commando: four 1x2 cells over four 1x1),
 * the pockets, the worn backpack (Berkut: 4x4 over two 2x2), the pouch (2x2) and the equipment
 * slots, within one zone, and equipping from a zone. Screen points are those of the hub's gear tab
 * with the rig and the backpack worn.
 */
class OwnZonesJobTest {

    @Test
    void gearMovesBetweenTheStashTheWornZonesAndTheEquipmentSlots() throws Exception {
        Host host = gearTab("OwnZones");
        drag(host, stashX(0), stashY(9), 340, 150);
        drag(host, stashX(5), stashY(0), 340, 310);
        assertEquals("commando", equipped(character(host), EquipmentSlotType.TACTICAL_RIG));
        assertEquals("berkut", equipped(character(host), EquipmentSlotType.BACKPACK));

        // A BearCap from the stash into the rig's first small cell, then one cell on.
        drag(host, stashX(2), stashY(0), 395, 195);
        assertNull(at(stash(host), 2, 0));
        assertEquals("bearcapblk", at(worn(host, EquipmentSlotType.TACTICAL_RIG), 0, 2));
        drag(host, 395, 195, 425, 195);
        assertEquals("bearcapblk", at(worn(host, EquipmentSlotType.TACTICAL_RIG), 1, 2));
        // Rig to pocket 0, pocket 0 to pocket 1.
        drag(host, 425, 195, 325, 245);
        assertEquals(0, worn(host, EquipmentSlotType.TACTICAL_RIG).getItems().size());
        drag(host, 325, 245, 357, 245);
        assertEquals("bearcapblk", id(character(host).getPocketInventory().getItem(1)));
        // Pocket to the backpack, and across the backpack.
        drag(host, 357, 245, 395, 295);
        assertNull(character(host).getPocketInventory().getItem(1));
        drag(host, 395, 295, 455, 325);
        assertEquals("bearcapblk", at(worn(host, EquipmentSlotType.BACKPACK), 2, 1));

        // The pouch sits below the backpack: the right panel scrolled by 100 px.
        host.run("scroll 400 200 -5");
        try {
            drag(host, 455, 225, 395, 398);
            assertEquals(0, worn(host, EquipmentSlotType.BACKPACK).getItems().size());
            assertEquals("bearcapblk", at(worn(host, EquipmentSlotType.POUCH), 0, 0));
            // Equipped straight from the pouch, then unequipped to the stash.
            drag(host, 395, 398, 150, 150);
            assertEquals("bearcapblk", equipped(character(host), EquipmentSlotType.HEADWEAR));
            assertEquals(0, worn(host, EquipmentSlotType.POUCH).getItems().size());
        } finally {
            host.run("scroll 400 200 5");
        }
        drag(host, 150, 150, stashX(2), stashY(0));
        assertNull(equipped(character(host), EquipmentSlotType.HEADWEAR));
        assertEquals("bearcapblk", at(stash(host), 2, 0));

        // A rifle goes on the sling, then from the sling onto the back.
        give(host, ModItems.MP5.get(), 5, 0);
        drag(host, stashX(5), stashY(0), 110, 310);
        assertEquals("mp5", equipped(character(host), EquipmentSlotType.ON_SLING));
        drag(host, 110, 310, 110, 390);
        assertNull(equipped(character(host), EquipmentSlotType.ON_SLING));
        assertEquals("mp5", equipped(character(host), EquipmentSlotType.ON_BACK));
        assertClientSynced(host);
    }

    @Test
    void aCtrlClickInTheRaidInventoryEquipsFromAPocket() throws Exception {
        Host host = gearTab("QuickEquip");
        // The BearCap from the stash into pocket 0; in a raid, a crate ahead is opened and closed.
        drag(host, stashX(2), stashY(0), 325, 215);
        LootWorld.raid(host).setBlockAndUpdate(new BlockPos(200, 0, 201), ModBlocks.SUPPLY_CRATE.get().defaultBlockState());
        LootWorld.enterRaid(host, 200.5, 0, 200.5, 0, 60);
        host.run("key F");
        LootWorld.tickUntil(host, 40, () -> Minecraft.getInstance().screen != null);
        host.run("key ESCAPE");
        // The raid's inventory screen (Tab): a Ctrl-click on the pocket wears the cap.
        host.run("key TAB");
        host.tick(1);
        host.run("key LEFT_CONTROL down");
        host.run("click 325 175");
        host.run("key LEFT_CONTROL up");
        host.tick(1);
        assertEquals("bearcapblk", equipped(character(host), EquipmentSlotType.HEADWEAR));
        assertNull(character(host).getPocketInventory().getItem(0));
        assertClientSynced(host);
    }
}
