/*
 * Takes a corpse through opening with F and a full search, then drags an item between its pockets
 * and the player's. Each move is checked against the server corpse's snapshot and the client's
 * CorpseLootClientData.snapshot. The second test opens a rig popup on the corpse by double-click
 * and drops an item on its own cell, which must leave it where it was. Pocket points come from
 * pocketX and POCKET_Y, which hold only for the panel scrolled down by 100.
 */
package syvilor.network.corpse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.client.CorpseLootClientData;
import syvilor.client.search.ClientCorpseSearchState;
import syvilor.entity.CorpseEntity;
import syvilor.gui.corpse.CorpseLootScreen;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.LootWorld;
import syvilor.loot.search.ContainerSearchState;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 11: a corpse, opened with F, searched, then looted and rearranged. */
class CorpseJobTest {

    /** The screen point of a corpse pocket once the corpse panel is scrolled down by 100 (five notches). */
    static int pocketX(int index) {
        // Pockets are 36 px apart from x 605, plus 15 to reach a cell's middle: pocket 2 is 605 +
        // 72 + 15 = 692.
        return 605 + index * 36 + 15;
    }

    /**
     * The pockets' row at 500, less the 100 scrolled, plus 15 to the middle: 415.
     */
    static final int POCKET_Y = 500 - 100 + 15;

    @Test
    void openSearchTakePutAndMoveOnACorpse() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Grave Robber");
        CharacterData dead = new CharacterData();
        dead.setSide(CharacterSide.BEAR);
        dead.getPocketInventory().setItem(0, LootWorld.placed(new ItemStack(ModItems.AI2.get())));
        dead.getPocketInventory().setItem(1, LootWorld.placed(new ItemStack(ModItems.BANDAGE.get())));
        CorpseEntity corpse = CorpseEntity.create(LootWorld.raid(host), 700.5, 0, 701.5, dead, "Dima", 12000);
        LootWorld.raid(host).addFreshEntity(corpse);
        // The raider enters one block from the corpse (z 700.5 against 701.5).
        LootWorld.enterRaid(host, 700.5, 0, 700.5, 0, 60);

        host.run("key F");
        host.tick(2);
        assertInstanceOf(CorpseLootScreen.class, Minecraft.getInstance().screen);
        // The client's search state belongs to this corpse's entity id as soon as the screen
        // opens.
        assertTrue(ClientCorpseSearchState.isActiveFor(corpse.getId()));
        LootWorld.clickText(host, "SEARCH ALL");
        // Waits up to 200 ticks; the state is asserted again afterwards.
        LootWorld.tickUntil(host, 200, () -> corpse.getSearchState() == ContainerSearchState.SEARCHED);
        assertEquals(ContainerSearchState.SEARCHED, corpse.getSearchState());

        // Down to the corpse's pockets; take the med kit into the player's first pocket.
        host.run("scroll 700 300 -5");
        // 325,175 is the player's first pocket on the raid screen.
        LootWorld.drag(host, pocketX(0), POCKET_Y, 325, 175);
        host.tick(1);
        assertTrue(LootWorld.character(player).getPocketInventory().getItem(0).getItem().getStack().is(ModItems.AI2.get()));
        assertNull(corpse.getSnapshot().getPocketInventory().getItem(0));
        // The client's copy of the corpse loses the kit as well as the server's.
        assertNull(CorpseLootClientData.snapshot.getPocketInventory().getItem(0));

        // Put it back into the corpse's third pocket, then move it to the fourth.
        LootWorld.drag(host, 325, 175, pocketX(2), POCKET_Y);
        host.tick(1);
        assertNull(LootWorld.character(player).getPocketInventory().getItem(0));
        assertTrue(corpse.getSnapshot().getPocketInventory().getItem(2).getItem().getStack().is(ModItems.AI2.get()));
        // A move inside the corpse, from pocket 2 to pocket 3.
        LootWorld.drag(host, pocketX(2), POCKET_Y, pocketX(3), POCKET_Y);
        host.tick(1);
        assertNull(corpse.getSnapshot().getPocketInventory().getItem(2));
        assertTrue(corpse.getSnapshot().getPocketInventory().getItem(3).getItem().getStack().is(ModItems.AI2.get()));
        // The client's copy sees the kit in pocket 3.
        assertFalse(CorpseLootClientData.snapshot.getPocketInventory().getItem(3) == null);
    }

    @Test
    void aRigItemDroppedBackOnItsPopupCellStaysOnTheCorpse() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Tidy Robber");
        ItemStack rig = new ItemStack(ModItems.COMMANDO.get());
        RigItem rigItem = (RigItem) rig.getItem();
        GridInventory rigGrid = RigUtils.getInventory(rig, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
        LootWorld.place(rigGrid, new ItemStack(ModItems.AI2.get()), 0, 0);
        // Saves the grid holding the kit onto the rig before the corpse wears it.
        RigUtils.saveInventory(rig, rigGrid, player.registryAccess());
        CharacterData dead = new CharacterData();
        dead.getSlot(EquipmentSlotType.TACTICAL_RIG).setItem(LootWorld.placed(rig));
        CorpseEntity corpse = CorpseEntity.create(LootWorld.raid(host), 710.5, 0, 701.5, dead, "Oleg", 12000);
        LootWorld.raid(host).addFreshEntity(corpse);
        LootWorld.enterRaid(host, 710.5, 0, 700.5, 0, 60);
        host.run("key F");
        host.tick(2);
        LootWorld.clickText(host, "SEARCH ALL");
        LootWorld.tickUntil(host, 200, () -> corpse.getSearchState() == ContainerSearchState.SEARCHED);

        // A double click on the rig's icon opens its popup; the med kit is dragged and let go on its own cell.
        host.run("click 630 440");
        host.run("click 630 440");
        // Dragged from and dropped on the same point, the kit's cell in the popup.
        LootWorld.drag(host, 720, 100, 720, 100);
        host.tick(1);
        // The player's first pocket stays empty, so nothing was taken.
        assertNull(LootWorld.character(player).getPocketInventory().getItem(0));
        ItemStack worn = corpse.getSnapshot().getSlot(EquipmentSlotType.TACTICAL_RIG).getItem().getItem().getStack();
        // The kit is still at 0,0 in the grid saved on the rig the corpse wears.
        assertTrue(RigUtils.getInventory(worn, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess())
                .getItemAt(0, 0).getItem().getStack().is(ModItems.AI2.get()));
    }
}
