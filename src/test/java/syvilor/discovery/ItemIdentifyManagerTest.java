/*
 * Tests identifying unknown items. Each test gives a fresh character an item it has not
 * discovered, either in a searched crate or in its first pocket, and clicks INSPECT on it from the
 * open screen. It then checks the server's ItemIdentifyManager and the client's
 * ClientIdentifyState together as ticks pass. Identification ends only after some ticks, and
 * closing the inventory or moving the player cancels it without any discovery. An unidentified
 * item can't be worn, an item already known opens a preview instead, and taking an item into a
 * pocket discovers it at once on both sides.
 */
package syvilor.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.blocks.ModBlocks;
import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.client.LootContainerClientData;
import syvilor.client.discovery.ClientIdentifyState;
import syvilor.client.discovery.ItemDiscoveryScreenHandler;
import syvilor.client.preview.screen.ItemPreviewScreen;
import syvilor.gui.lootcontainer.LootContainerScreen;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.loot.LootWorld;
import syvilor.network.character.CharacterSyncUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 12: unknown items are identified by inspecting them, over time; the client's list follows the server's. */
class ItemIdentifyManagerTest {

    /** Opens a searched crate holding this item at 0,0 (the player stands north of it, at x+0.5, 600.5). */
    private static LootContainerBlockEntity openCrateWith(Host host, int x, Item item) {
        // The crate goes at z 601, and the player is put at z 600.5, half a block away. Each test
        // passes its own x (600, 610, 630), so the crates sit at separate positions.
        BlockPos pos = new BlockPos(x, 0, 601);
        LootWorld.raid(host).setBlockAndUpdate(pos, ModBlocks.SUPPLY_CRATE.get().defaultBlockState());
        LootContainerBlockEntity crate = (LootContainerBlockEntity) LootWorld.raid(host).getBlockEntity(pos);
        // The item goes into grid cell 0,0 of the crate's inventory.
        LootWorld.place(crate.getInventory(), new ItemStack(item), 0, 0);
        LootWorld.enterRaid(host, x + 0.5, 0, 600.5, 0, 60);
        // F opens the crate in front of the player. The wait allows up to 40 ticks for the
        // LootContainerScreen to appear before the test clicks on it.
        host.run("key F");
        LootWorld.tickUntil(host, 40, () -> Minecraft.getInstance().screen instanceof LootContainerScreen);
        LootWorld.clickText(host, "SEARCH ALL");
        // The crate is only handed back once the search state is SEARCHED, so later clicks find
        // the item revealed. The wait gives up after 100 ticks.
        LootWorld.tickUntil(host, 100, () -> crate.getSearchState() == syvilor.loot.search.ContainerSearchState.SEARCHED);
        return crate;
    }

    /** Puts an item the player has never seen in its first pocket and opens the inventory (Tab). */
    private static void unknownInPocket(Host host, ServerPlayer player, Item item) {
        LootWorld.character(player).getPocketInventory().setItem(0, LootWorld.placed(new ItemStack(item)));
        // The pocket is synced so the client's copy also holds the item before the inventory is
        // opened.
        CharacterSyncUtil.syncPockets(player, LootWorld.character(player));
        // This spot is where steppingAwayCancelsTheIdentification later moves the player half a
        // block along z.
        LootWorld.enterRaid(host, 620.5, 0, 600.5, 0, 0);
        host.run("key TAB");
        host.tick(1);
    }

    /**
     * A right click opens the item's menu, and the tick lets it show before INSPECT is clicked.
     * The second tick lets the request reach the server.
     */
    private static void inspect(Host host, int x, int y) {
        host.run("click " + x + " " + y + " right");
        host.tick(1);
        LootWorld.clickText(host, "INSPECT");
        host.tick(1);
    }

    @Test
    void inspectingAnUnknownItemIdentifiesItOverTime() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Appraiser");
        openCrateWith(host, 600, ModItems.ARMY_CAP.get());
        ItemStack cap = new ItemStack(ModItems.ARMY_CAP.get());
        // Before inspection the client still counts the cap as unknown, which is what makes
        // INSPECT start an identification.
        assertTrue(ItemDiscoveryScreenHandler.isUnknown(cap));

        inspect(host, 620, 41);
        assertTrue(ItemIdentifyManager.isIdentifying(player));
        assertTrue(ClientIdentifyState.isIdentifying(cap));
        // After 8 ticks some progress has reached the client, but the server has not yet
        // discovered the item, so the process is timed rather than instant.
        host.tick(8);
        assertTrue(ClientIdentifyState.getProgress() > 0f);
        assertFalse(ItemDiscoveryManager.hasDiscovered(player, cap));

        // Identification must finish within 200 ticks. Once it does, the discovery shows on the
        // server and in the client's unknown check, and the client's progress state is cleared.
        LootWorld.tickUntil(host, 200, () -> !ItemIdentifyManager.isIdentifying(player));
        assertTrue(ItemDiscoveryManager.hasDiscovered(player, cap));
        assertFalse(ItemDiscoveryScreenHandler.isUnknown(cap));
        assertFalse(ClientIdentifyState.isActive());
    }

    @Test
    void anUnknownItemIsNotWornUntilIdentifiedAndStaysInTheCrate() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Fashionista");
        LootContainerBlockEntity crate = openCrateWith(host, 610, ModItems.ARMY_CAP.get());

        // This drag is refused while the cap is unknown. After identification the same drag ends
        // with the cap worn as headwear.
        LootWorld.drag(host, 620, 41, 150, 110);
        host.tick(1);
        assertNull(LootWorld.character(player).getEquippedItem(EquipmentSlotType.HEADWEAR));
        // The refused move leaves the cap in crate cell 0,0 on the server.
        assertTrue(crate.getInventory().getItemAt(0, 0).getItem().getStack().is(ModItems.ARMY_CAP.get()));
        // The screen took it out of its copy at once; the server's refusal puts it back.
        assertTrue(LootContainerClientData.containerGrid.getItemAt(0, 0).getItem().getStack().is(ModItems.ARMY_CAP.get()));

        // The same drag is repeated after identification, so only the item's discovered state
        // differs between the two attempts.
        inspect(host, 620, 41);
        LootWorld.tickUntil(host, 200, () -> !ItemIdentifyManager.isIdentifying(player));
        LootWorld.drag(host, 620, 41, 150, 110);
        host.tick(1);
        assertTrue(LootWorld.character(player).getEquippedItem(EquipmentSlotType.HEADWEAR).getItem().getStack().is(ModItems.ARMY_CAP.get()));
    }

    @Test
    void closingTheInventoryCancelsTheIdentification() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Hasty");
        unknownInPocket(host, player, ModItems.ARMY_CAP.get());
        inspect(host, 325, 175);
        assertTrue(ItemIdentifyManager.isIdentifying(player));

        host.run("key ESCAPE");
        // 200 ticks is the most that inspectingAnUnknownItemIdentifiesItOverTime waits for a full
        // identification, so the missing discovery comes from the cancel and not from too short a
        // wait.
        host.tick(200);
        assertFalse(ItemIdentifyManager.isIdentifying(player));
        assertFalse(ItemDiscoveryManager.hasDiscovered(player, new ItemStack(ModItems.ARMY_CAP.get())));
    }

    @Test
    void steppingAwayCancelsTheIdentification() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Restless");
        unknownInPocket(host, player, ModItems.ARMY_CAP.get());
        inspect(host, 325, 175);
        assertTrue(ClientIdentifyState.isActive());

        // The move is half a block along z from where unknownInPocket placed the player, which is
        // enough to end the identification.
        player.teleportTo(620.5, 0, 601.0);
        // Two ticks are enough for the cancel to reach both the server and the client state.
        host.tick(2);
        assertFalse(ItemIdentifyManager.isIdentifying(player));
        assertFalse(ClientIdentifyState.isActive());
        // Waiting past a full identification's time shows that nothing finishes later in the
        // background.
        host.tick(200);
        assertFalse(ItemDiscoveryManager.hasDiscovered(player, new ItemStack(ModItems.ARMY_CAP.get())));
    }

    @Test
    void inspectingAKnownItemShowsItInstead() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Veteran");
        // The med kit is in every new character's kit, so it is known from the start.
        unknownInPocket(host, player, ModItems.AI2.get());
        inspect(host, 325, 175);
        // A known item starts no identification; INSPECT opens ItemPreviewScreen instead.
        assertFalse(ItemIdentifyManager.isIdentifying(player));
        assertInstanceOf(ItemPreviewScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void anItemTakenIntoAPocketBecomesKnownOnBothSides() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Collector");
        openCrateWith(host, 630, ModItems.ARMY_CAP.get());
        ItemStack cap = new ItemStack(ModItems.ARMY_CAP.get());

        // The drag ends at the pocket point that the pocket tests inspect, so the cap moves from
        // the crate into the first pocket.
        LootWorld.drag(host, 620, 41, 325, 175);
        host.tick(1);
        assertTrue(ItemDiscoveryManager.hasDiscovered(player, cap));
        assertFalse(ItemDiscoveryScreenHandler.isUnknown(cap));
        // The server player's discovered list and the client player's list must be equal, not just
        // both contain the cap.
        assertEquals(ItemDiscoveryManager.discoveredOf(player), ItemDiscoveryManager.discoveredOf(Minecraft.getInstance().player));
    }
}
