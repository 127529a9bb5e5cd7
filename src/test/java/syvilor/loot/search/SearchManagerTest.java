/*
 * Checks how a loot container's timed search ends early and what it keeps. Each test builds the
 * same crate at its own x (400, 410 or 420), stands the player beside it and opens it with F. The
 * search then ends by closing the screen, by moving away, or by finishing, and the crate's server
 * state, its saved revealed cells and the client's search state are checked afterwards.
 */
package syvilor.loot.search;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.blocks.ModBlocks;
import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.client.search.ClientSearchState;
import syvilor.gui.lootcontainer.LootContainerScreen;
import syvilor.items.ModItems;
import syvilor.loot.LootWorld;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The timed search of a loot container: how it ends early, and what is kept. */
class SearchManagerTest {

    /** A crate with a med kit at 0,0 and a bandage at 1,0, south of the point x+0.5, z+0.5 where the player stands. */
    private static LootContainerBlockEntity crate(Host host, int x, int z) {
        // z + 1 is the block south of the player's block: the way the player faces at yRot 0 and
        // looks down at xRot 60.
        BlockPos pos = new BlockPos(x, 0, z + 1);
        LootWorld.raid(host).setBlockAndUpdate(pos, ModBlocks.SUPPLY_CRATE.get().defaultBlockState());
        // The cast needs the supply crate block to have a LootContainerBlockEntity; any other kind
        // throws ClassCastException here.
        LootContainerBlockEntity crate = (LootContainerBlockEntity) LootWorld.raid(host).getBlockEntity(pos);
        // place throws an AssertionError if the item does not fit at its cell, so both items are
        // in before the search starts.
        LootWorld.place(crate.getInventory(), new ItemStack(ModItems.AI2.get()), 0, 0);
        LootWorld.place(crate.getInventory(), new ItemStack(ModItems.BANDAGE.get()), 1, 0);
        // The player arrives only after the crate is filled. enterRaid also lays ground under them
        // and ticks twice.
        LootWorld.enterRaid(host, x + 0.5, 0, z + 0.5, 0, 60);
        return crate;
    }

    private static void openWithF(Host host) {
        host.run("key F");
        // At most 40 ticks; if the screen never opens, the assertion below reports it.
        LootWorld.tickUntil(host, 40, () -> Minecraft.getInstance().screen instanceof LootContainerScreen);
        assertInstanceOf(LootContainerScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void closingTheScreenCancelsTheSearchAndTheNextSearchKeepsWhatWasFound() throws Exception {
        Host host = Host.boot(false);
        LootWorld.newRaider(host, "Quitter");
        LootContainerBlockEntity crate = crate(host, 400, 400);
        openWithF(host);
        host.run("click 620 41");
        // Waits at most 100 ticks for the AI2 at 0,0 to be revealed, so the bandage is still
        // hidden when the screen closes.
        LootWorld.tickUntil(host, 100, () -> ClientSearchState.getSlot(0, 0).revealed);

        host.run("key ESCAPE");
        host.tick(1);
        assertNull(Minecraft.getInstance().screen);
        assertFalse(SearchManager.isSearching(crate.getBlockPos()));
        assertEquals(ContainerSearchState.NOT_SEARCHED, crate.getSearchState());
        // The crate saves exactly one key, for cell 0,0, and nothing for the bandage's 1,0.
        assertArrayEquals(new int[] {SlotKey.of(0, 0)}, crate.getSavedRevealedSlots());

        // Opened again, the med kit shows at once and only the bandage is still hidden.
        openWithF(host);
        assertTrue(ClientSearchState.getSlot(0, 0).revealed);
        assertFalse(ClientSearchState.getSlot(1, 0).revealed);
        // Reopening starts a new search for the cells still hidden, so the state is SEARCHING
        // again.
        assertEquals(ContainerSearchState.SEARCHING, crate.getSearchState());
    }

    @Test
    void steppingAwayCancelsTheSearch() throws Exception {
        Host host = Host.boot(false);
        LootWorld.newRaider(host, "Wanderer");
        LootContainerBlockEntity crate = crate(host, 410, 400);
        openWithF(host);
        assertTrue(SearchManager.isSearching(crate.getBlockPos()));

        // Moving half a block north, to the edge of the player's block, is enough to end the
        // search within two ticks.
        host.player().teleportTo(410.5, 0, 400.0);
        host.tick(2);
        assertFalse(SearchManager.isSearching(crate.getBlockPos()));
        assertEquals(ContainerSearchState.NOT_SEARCHED, crate.getSearchState());
        // The client's search state is cleared as well, not only the server's.
        assertFalse(ClientSearchState.isActive());
    }

    @Test
    void aSearchedCrateOpensAtOnce() throws Exception {
        Host host = Host.boot(false);
        LootWorld.newRaider(host, "Revisitor");
        LootContainerBlockEntity crate = crate(host, 420, 400);
        openWithF(host);
        LootWorld.clickText(host, "SEARCH ALL");
        // At most 200 ticks for the whole crate to reach SEARCHED.
        LootWorld.tickUntil(host, 200, () -> crate.getSearchState() == ContainerSearchState.SEARCHED);
        host.run("key ESCAPE");
        host.tick(1);

        openWithF(host);
        // Once searched, the crate reopens with no new search on either side.
        assertFalse(SearchManager.isSearching(crate.getBlockPos()));
        assertFalse(ClientSearchState.isActive());
        assertEquals(ContainerSearchState.SEARCHED, crate.getSearchState());
    }
}
