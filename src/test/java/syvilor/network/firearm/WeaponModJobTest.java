package syvilor.network.firearm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.network.firearm.FirearmTestSupport.cellX;
import static syvilor.network.firearm.FirearmTestSupport.drag;
import static syvilor.network.firearm.FirearmTestSupport.give;
import static syvilor.network.firearm.FirearmTestSupport.inspectAtStashBlock;
import static syvilor.network.firearm.FirearmTestSupport.modSlot;
import static syvilor.network.firearm.FirearmTestSupport.newUsec;
import static syvilor.network.firearm.FirearmTestSupport.rowY;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.ModItems;
import syvilor.items.firearm.MP5Item;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/**
 * Job 15: weapon mods on the inspect screen of a gun in the stash (opened with F on a stash block):
 * a fitted part dragged to a stash cell goes there, a part dragged from the stash onto its slot is
 * installed (WeaponModSlotPacket), and a part dragged off its slot is removed to the stash.
 */
class WeaponModJobTest {

    @Test
    void theInspectScreenMovesInstallsAndRemovesAHandguard() throws Exception {
        Host host = newUsec("Modder");
        give(host, ModItems.MP5.get(), 1, 7, 17);
        give(host, ModItems.MP5_HX5_HANDGUARD.get(), 1, 8, 19);
        GridInventory stash = host.player().getData(ModAttachments.STASH.get()).getStash();
        MP5Item gun = (MP5Item) ModItems.MP5.get();
        inspectAtStashBlock(host, 7, 17);

        // The factory handguard dragged to an empty stash cell lands there.
        int[] slot = modSlot(host, "HANDGUARD");
        drag(host, slot[0], slot[1], cellX(5), rowY(20));
        ItemStack mp5 = stash.getItemAt(7, 17).getItem().getStack();
        assertTrue(gun.getInstalledModStack(mp5, "handguard").isEmpty());
        assertEquals(ModItems.MP5_WT_HANDGUARD.get(), stash.getItemAt(5, 20).getItem().getStack().getItem());

        // The HX5 dragged from the stash onto the slot is installed.
        slot = modSlot(host, "HANDGUARD");
        drag(host, cellX(8), rowY(19), slot[0], slot[1]);
        mp5 = stash.getItemAt(7, 17).getItem().getStack();
        assertEquals(ModItems.MP5_HX5_HANDGUARD.get(), gun.getInstalledModStack(mp5, "handguard").getItem());
        assertNull(stash.getItemAt(8, 19));

        // Dragged off its slot onto the panel, it is removed and goes back to the stash.
        slot = modSlot(host, "HANDGUARD");
        drag(host, slot[0], slot[1], 400, 150);
        mp5 = stash.getItemAt(7, 17).getItem().getStack();
        assertTrue(gun.getInstalledModStack(mp5, "handguard").isEmpty());
        assertTrue(stash.getItems().stream().anyMatch(p -> p.getItem().getStack().is(ModItems.MP5_HX5_HANDGUARD.get())));
    }
}
