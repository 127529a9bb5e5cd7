/*
 * Checks that the MP5's handguard slot on the inspect screen refuses a handguard made for another
 * gun. The MP5 is given at stash cell 7,17 and the M4 carbine handguard at 2,19. The inspect
 * screen is opened at the stash block, and the part is dragged onto the screen position that
 * modSlot reports for the slot.
 */
package syvilor.network.firearm;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

/** The rules of fitting weapon mods (WeaponModSlotPacketHandler, ModHost). */
class WeaponModRulesTest {

    @Test
    void aHandguardOfAnotherGunIsNotFitted() throws Exception {
        Host host = newUsec("WrongPart");
        give(host, ModItems.MP5.get(), 1, 7, 17);
        give(host, ModItems.M4_CARBINE_HANDGUARD.get(), 1, 2, 19);
        GridInventory stash = host.player().getData(ModAttachments.STASH.get()).getStash();
        inspectAtStashBlock(host, 7, 17);

        int[] slot = modSlot(host, "HANDGUARD");
        drag(host, cellX(2), rowY(19), slot[0], slot[1]);
        ItemStack mp5 = stash.getItemAt(7, 17).getItem().getStack();
        // After the refusal the factory WT handguard is still fitted. Exactly one M4 handguard
        // remains in the stash, so the part was neither consumed nor duplicated.
        assertEquals(ModItems.MP5_WT_HANDGUARD.get(), ((MP5Item) mp5.getItem()).getInstalledModStack(mp5, "handguard").getItem());
        assertEquals(1, stash.getItems().stream().filter(p -> p.getItem().getStack().is(ModItems.M4_CARBINE_HANDGUARD.get())).count());
    }
}
