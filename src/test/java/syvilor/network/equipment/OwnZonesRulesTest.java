package syvilor.network.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static syvilor.gui.stash.StashTestSupport.assertClientSynced;
import static syvilor.gui.stash.StashTestSupport.at;
import static syvilor.gui.stash.StashTestSupport.character;
import static syvilor.gui.stash.StashTestSupport.drag;
import static syvilor.gui.stash.StashTestSupport.equipped;
import static syvilor.gui.stash.StashTestSupport.gearTab;
import static syvilor.gui.stash.StashTestSupport.id;
import static syvilor.gui.stash.StashTestSupport.stash;
import static syvilor.gui.stash.StashTestSupport.stashX;
import static syvilor.gui.stash.StashTestSupport.stashY;
import static syvilor.gui.stash.StashTestSupport.worn;

import syvilor.inventory.equipment.EquipmentSlotType;

import org.junit.jupiter.api.Test;
import standin.host.Host;

/**
 * The rules moves between one's own zones rest on: rig cells, taken cells, taken and unfit
 * equipment slots. Points as in {@link OwnZonesJobTest}, with the Commando rig and Berkut worn.
 */
class OwnZonesRulesTest {

    private static Host wearRigAndBackpack(String name) throws Exception {
        Host host = gearTab(name);
        drag(host, stashX(0), stashY(9), 340, 150);
        drag(host, stashX(5), stashY(0), 340, 310);
        return host;
    }

    @Test
    void aRigCellTakesOnlyAnItemThatFitsInIt() throws Exception {
        Host host = wearRigAndBackpack("RigCells");
        // The MRE (1x2, held by its middle) over the 1x1 cell 0,2: refused; over the 1x2 cell 0,0: taken.
        drag(host, stashX(4), stashY(1), 395, 225);
        assertEquals("mre", at(stash(host), 4, 1));
        assertEquals(0, worn(host, EquipmentSlotType.TACTICAL_RIG).getItems().size());
        drag(host, stashX(4), stashY(1), 395, 165);
        assertNull(at(stash(host), 4, 1));
        assertEquals("mre", at(worn(host, EquipmentSlotType.TACTICAL_RIG), 0, 1));
        assertClientSynced(host);
    }

    @Test
    void aMoveOntoATakenCellLeavesBothItemsWhereTheyWere() throws Exception {
        Host host = wearRigAndBackpack("TakenCell");
        drag(host, stashX(2), stashY(0), 395, 195);
        drag(host, stashX(3), stashY(8), 395, 295);
        // The rig's BearCap dropped on the backpack's Analgin: the server refuses and re-sends both.
        drag(host, 395, 195, 395, 295);
        assertEquals("bearcapblk", at(worn(host, EquipmentSlotType.TACTICAL_RIG), 0, 2));
        assertEquals("analgin", at(worn(host, EquipmentSlotType.BACKPACK), 0, 0));
        assertEquals(1, worn(host, EquipmentSlotType.BACKPACK).getItems().size());
        assertClientSynced(host);
    }

    @Test
    void aRefusedEquipFromAPocketKeepsTheItemInThePocket() throws Exception {
        Host host = wearRigAndBackpack("TakenSlot");
        drag(host, stashX(2), stashY(0), 150, 150);
        drag(host, stashX(3), stashY(0), 325, 245);
        // The head is taken: the pocket's BearCap stays in the pocket.
        drag(host, 325, 245, 150, 150);
        assertEquals("bearcapblk", id(character(host).getPocketInventory().getItem(0)));
        assertEquals("bearcapblk", equipped(character(host), EquipmentSlotType.HEADWEAR));
        assertClientSynced(host);
    }

    @Test
    void aWeaponMovesOnlyToAWeaponSlotThatTakesIt() throws Exception {
        Host host = gearTab("BayonetHolster");
        // The bayonet from the scabbard to the holster: refused, it stays sheathed.
        drag(host, 230, 390, 230, 310);
        assertEquals("6kh5_bayonet", equipped(character(host), EquipmentSlotType.SCABBARD));
        assertNull(equipped(character(host), EquipmentSlotType.HOLSTER));
        assertClientSynced(host);
    }
}
