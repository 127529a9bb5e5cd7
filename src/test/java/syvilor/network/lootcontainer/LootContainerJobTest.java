package syvilor.network.lootcontainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.blocks.ModBlocks;
import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.client.LootContainerClientData;
import syvilor.client.search.ClientSearchState;
import syvilor.gui.lootcontainer.LootContainerScreen;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.loot.LootWorld;
import syvilor.loot.search.ContainerSearchState;
import syvilor.network.character.CharacterSyncUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 10: a loot container block, opened with F, searched cell by cell, then looted. */
class LootContainerJobTest {

    /** The screen point of a cell of the open container's grid (30-pixel cells from 605,26 for a 5-wide crate). */
    static int cellX(int gx) {
        return 605 + gx * 30 + 15;
    }

    static int cellY(int gy) {
        return 26 + gy * 30 + 15;
    }

    @Test
    void openSearchTakePutMoveAndEquipFromACrate() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Looter");
        BlockPos pos = new BlockPos(100, 0, 101);
        LootWorld.raid(host).setBlockAndUpdate(pos, ModBlocks.SUPPLY_CRATE.get().defaultBlockState());
        LootContainerBlockEntity crate = (LootContainerBlockEntity) LootWorld.raid(host).getBlockEntity(pos);
        LootWorld.place(crate.getInventory(), new ItemStack(ModItems.BEAR_CAP_BLK.get()), 0, 0);
        LootWorld.place(crate.getInventory(), new ItemStack(ModItems.AMMO_9X19_M882.get(), 30), 2, 0);
        LootWorld.place(crate.getInventory(), new ItemStack(ModItems.AI2.get()), 3, 0);
        // Standing in front of the crate, looking down at it.
        LootWorld.enterRaid(host, 100.5, 0, 100.5, 0, 60);

        // F opens it after the search animation: the search starts with every cell hidden.
        host.run("key F");
        LootWorld.tickUntil(host, 40, () -> Minecraft.getInstance().screen != null);
        assertInstanceOf(LootContainerScreen.class, Minecraft.getInstance().screen);
        assertEquals(ContainerSearchState.SEARCHING, crate.getSearchState());
        assertTrue(ClientSearchState.isActiveFor(pos));
        assertFalse(ClientSearchState.getSlot(2, 0).revealed);

        // A click on a hidden cell searches that one alone.
        host.run("click " + cellX(2) + " " + cellY(0));
        LootWorld.tickUntil(host, 200, () -> ClientSearchState.getSlot(2, 0).revealed);
        assertTrue(ClientSearchState.getSlot(2, 0).revealed);
        assertFalse(ClientSearchState.getSlot(0, 0).revealed);

        // SEARCH ALL reveals the rest; the crate is then searched.
        LootWorld.clickText(host, "SEARCH ALL");
        LootWorld.tickUntil(host, 400, () -> crate.getSearchState() == ContainerSearchState.SEARCHED);
        assertEquals(ContainerSearchState.SEARCHED, crate.getSearchState());

        // Take: the ammo goes to the first pocket.
        LootWorld.drag(host, cellX(2), cellY(0), 325, 175);
        host.tick(1);
        assertEquals(30, LootWorld.character(player).getPocketInventory().getItem(0).getItem().getStack().getCount());
        assertNull(crate.getInventory().getItemAt(2, 0));
        assertNull(LootContainerClientData.containerGrid.getItemAt(2, 0));

        // Put: back into the crate's bottom-right cell; move: one cell up.
        LootWorld.drag(host, 325, 175, cellX(4), cellY(4));
        host.tick(1);
        assertNull(LootWorld.character(player).getPocketInventory().getItem(0));
        assertTrue(crate.getInventory().getItemAt(4, 4).getItem().getStack().is(ModItems.AMMO_9X19_M882.get()));
        LootWorld.drag(host, cellX(4), cellY(4), cellX(4), cellY(3));
        host.tick(1);
        assertNull(crate.getInventory().getItemAt(4, 4));
        assertTrue(crate.getInventory().getItemAt(4, 3).getItem().getStack().is(ModItems.AMMO_9X19_M882.get()));

        // Take to equipment: the cap dropped on the headwear slot is worn.
        LootWorld.drag(host, cellX(0), cellY(0), 150, 110);
        host.tick(1);
        assertTrue(LootWorld.character(player).getEquippedItem(EquipmentSlotType.HEADWEAR).getItem().getStack().is(ModItems.BEAR_CAP_BLK.get()));
        assertNull(crate.getInventory().getItemAt(0, 0));
    }

    @Test
    void aTurnedItemDroppedOnAHiddenCellGoesBackTurned() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Hoarder");
        BlockPos pos = new BlockPos(140, 0, 141);
        LootWorld.raid(host).setBlockAndUpdate(pos, ModBlocks.SUPPLY_CRATE.get().defaultBlockState());
        // A worn Berkut: an MRE (1x2) lies turned at 0,0, a BearCap at 0,1 under its first cell.
        ItemStack bag = new ItemStack(ModItems.BERKUT.get());
        GridInventory grid = BackpackUtils.getInventory(bag, 4, 6, player.registryAccess());
        GridItem mre = new GridItem(new ItemStack(ModItems.MRE.get()), 1, 2);
        mre.rotate();
        grid.placeItem(new PlacedItem(mre, 0, 0));
        LootWorld.place(grid, new ItemStack(ModItems.BEAR_CAP_BLK.get()), 0, 1);
        BackpackUtils.saveInventory(bag, grid, player.registryAccess());
        LootWorld.character(player).getSlot(EquipmentSlotType.BACKPACK).setItem(LootWorld.placed(bag));
        CharacterSyncUtil.syncSlot(player, LootWorld.character(player), EquipmentSlotType.BACKPACK);
        LootWorld.enterRaid(host, 140.5, 0, 140.5, 0, 60);

        // F starts the search with every cell hidden and none revealed to fall back on: the MRE
        // dropped on the first cell is refused and goes back to the backpack as it lay.
        host.run("key F");
        LootWorld.tickUntil(host, 40, () -> Minecraft.getInstance().screen != null);
        LootWorld.drag(host, 395, 225, cellX(0), cellY(0));
        host.tick(1);
        ItemStack worn = LootWorld.character(player).getEquippedItem(EquipmentSlotType.BACKPACK).getItem().getStack();
        PlacedItem back = BackpackUtils.getInventory(worn, 4, 6, player.registryAccess()).getItemAt(1, 0);
        assertTrue(back != null && back.getItem().getStack().is(ModItems.MRE.get()) && back.getItem().isRotated());
    }
}
