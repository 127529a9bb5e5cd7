/*
 * Tests that the loot screen opens containers that are entities or worn items rather than blocks,
 * each addressed in its own way: a backpack lying as a GroundLootEntity, a landed AirDropEntity,
 * and a backpack in the character's BACKPACK slot. Each test boots a fresh Host, makes a raider,
 * puts the container near a chosen point of the raid level, then enters the raid at a position and
 * pitch that face it, so a key press or an inventory click opens it. The helpers build a backpack
 * holding one med kit at cell 0,0, and run a full search before dragging that first cell to the
 * first pocket, so a test can check the med kit reached the character.
 */
package syvilor.network.lootcontainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.client.LootContainerClientData;
import syvilor.client.search.ClientSearchState;
import syvilor.entity.AirDropEntity;
import syvilor.entity.GroundLootEntity;
import syvilor.entity.ModEntities;
import syvilor.gui.lootcontainer.LootContainerScreen;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.loot.LootWorld;
import syvilor.loot.search.ContainerSearchState;
import syvilor.network.character.CharacterSyncUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The containers besides blocks that the loot screen opens, each through its own address: on the ground, air drops, worn. */
class ContainerResolverTest {

    /** A backpack holding a med kit at 0,0. */
    private static ItemStack packedBackpack(ServerPlayer player) {
        ItemStack bag = new ItemStack(ModItems.BERKUT.get());
        BackpackItem item = (BackpackItem) bag.getItem();
        // The grid is read at the bag item's own width and height; registry access is needed to
        // decode the stored item stacks.
        GridInventory grid = BackpackUtils.getInventory(bag, item.getGridWidth(), item.getGridHeight(), player.registryAccess());
        LootWorld.place(grid, new ItemStack(ModItems.AI2.get()), 0, 0);
        // Writing the grid back into the stack is what makes the returned bag carry the med kit.
        BackpackUtils.saveInventory(bag, grid, player.registryAccess());
        return bag;
    }

    /** Searches everything in the open loot screen, then drags its first cell to the first pocket. */
    private static void searchAllAndTakeFirstCell(Host host) {
        // Checked first, so a container that failed to open fails here rather than at the drag.
        assertInstanceOf(LootContainerScreen.class, Minecraft.getInstance().screen);
        LootWorld.clickText(host, "SEARCH ALL");
        // Waits up to 200 ticks for the client's search to finish, since hidden cells cannot be
        // taken.
        LootWorld.tickUntil(host, 200, () -> !ClientSearchState.isActive());
        // Cell size follows the grid: 330 pixels of panel width split over its columns, clamped to
        // 14..30 below; a 4-wide grid gives 82, clamped to 30, so the drag starts at 620,41, the
        // point the air-drop test uses directly.
        int cell = 330 / LootContainerClientData.containerType.getGridWidth();
        int size = Math.max(14, Math.min(30, cell));
        // Drags from the centre of cell 0,0 to 325,175, the first pocket in these tests.
        LootWorld.drag(host, 605 + size / 2, 26 + size / 2, 325, 175);
        host.tick(1);
    }

    @Test
    void aBackpackOnTheGroundIsSearchedThroughTheSecondAction() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Scrounger");
        // One block ahead, in positive z, of the point where the raider enters facing yaw 0, so
        // pitch 50 looks down onto it.
        GroundLootEntity ground = new GroundLootEntity(LootWorld.raid(host), 500.5, 0, 501.5, packedBackpack(player));
        LootWorld.raid(host).addFreshEntity(ground);
        LootWorld.enterRaid(host, 500.5, 0, 500.5, 0, 50);

        // The panel offers Take, then Search: the wheel picks Search, F does it.
        host.run("scroll 427 240 -1");
        host.run("key F");
        host.tick(2);
        // F on the Search action starts the search at once; it becomes SEARCHED only after every
        // cell is revealed.
        assertEquals(ContainerSearchState.SEARCHING, ground.getSearchState());
        searchAllAndTakeFirstCell(host);
        assertEquals(ContainerSearchState.SEARCHED, ground.getSearchState());
        assertTrue(LootWorld.character(player).getPocketInventory().getItem(0).getItem().getStack().is(ModItems.AI2.get()));
    }

    @Test
    void aLandedAirDropIsSearched() throws Exception {
        Host host = Host.boot(false);
        LootWorld.newRaider(host, "Parachutist");
        AirDropEntity drop = ModEntities.AIR_DROP.get().create(LootWorld.raid(host));
        drop.moveTo(510.5, 0, 501.5, 0, 0);
        // Both calls set up the drop as a landed crate of the current raid before it joins the
        // level.
        drop.stampCurrentRaid();
        drop.setLandedForRender(true);
        LootWorld.raid(host).addFreshEntity(drop);
        // Just outside the crate's reach box, facing it.
        LootWorld.enterRaid(host, 510.5, 0, 499.52, 0, 20);

        host.run("key F");
        host.tick(2);
        assertEquals(ContainerSearchState.SEARCHING, drop.getSearchState());
        assertInstanceOf(LootContainerScreen.class, Minecraft.getInstance().screen);
        // The client's running search is keyed by this drop's entity-id reference, not by a block
        // position.
        assertTrue(ClientSearchState.isActiveFor(AirDropContainerRef.of(drop.getId())));
    }

    @Test
    void aSearchedAirDropGivesUpItsLoot() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Dropzone");
        AirDropEntity drop = ModEntities.AIR_DROP.get().create(LootWorld.raid(host));
        drop.moveTo(530.5, 0, 501.5, 0, 0);
        drop.stampCurrentRaid();
        drop.setLandedForRender(true);
        LootWorld.place(drop.getInventory(), new ItemStack(ModItems.AI2.get()), 0, 0);
        LootWorld.raid(host).addFreshEntity(drop);
        LootWorld.enterRaid(host, 530.5, 0, 499.52, 0, 20);

        host.run("key F");
        host.tick(2);
        // The crate rolls its own loot as well when first opened: searching it all takes a while.
        LootWorld.clickText(host, "SEARCH ALL");
        // The wait stops on any state other than SEARCHING, so the next line checks it ended as
        // SEARCHED.
        LootWorld.tickUntil(host, 4000, () -> drop.getSearchState() != ContainerSearchState.SEARCHING);
        assertEquals(ContainerSearchState.SEARCHED, drop.getSearchState());
        assertFalse(ClientSearchState.isActive());
        // 620,41 is the centre of cell 0,0 when cells are 30 pixels wide.
        LootWorld.drag(host, 620, 41, 325, 175);
        host.tick(1);
        assertTrue(LootWorld.character(player).getPocketInventory().getItem(0).getItem().getStack().is(ModItems.AI2.get()));
    }

    @Test
    void aWornBackpackNeverSearchedIsSearchedWhenOpened() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Heirloom");
        LootWorld.character(player).getSlot(EquipmentSlotType.BACKPACK).setItem(LootWorld.placed(packedBackpack(player)));
        // Syncing the slot puts the backpack on the client, so the inventory screen has something
        // at the clicked slot.
        CharacterSyncUtil.syncSlot(player, LootWorld.character(player), EquipmentSlotType.BACKPACK);
        LootWorld.enterRaid(host, 520.5, 0, 500.5, 0, 0);

        // The inventory (Tab), then a double click on the backpack slot.
        host.run("key TAB");
        host.tick(1);
        host.run("click 340 240");
        host.run("click 340 240");
        host.tick(2);
        searchAllAndTakeFirstCell(host);
        assertTrue(LootWorld.character(player).getPocketInventory().getItem(0).getItem().getStack().is(ModItems.AI2.get()));
    }
}
