/*
 * Tests corpse-screen actions other than plain dragging: dropping a pocket item to the ground,
 * using a water bottle still on the corpse, and a Ctrl-click quick move out of a rig nested in the
 * corpse's backpack. searchedCorpse builds the nesting from the inside out. Each inner grid is
 * saved onto its stack before that stack goes into the next container. It then spawns the corpse
 * beside the raider, opens it with F, searches it fully and scrolls down. contextAction
 * right-clicks a point and picks a label from the menu that opens.
 */
package syvilor.network.corpse;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.LootWorld;
import syvilor.loot.search.ContainerSearchState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** What else is done with a corpse's items from its screen: dropped, used, moved out of a container inside it. */
class CorpseActionsTest {

    /**
     * A searched corpse with a water bottle and a bandage in its first two pockets and a backpack holding a rig
     * that holds a med kit; its screen open and scrolled to the bottom (pockets at y 240, the backpack grid from
     * 675,300).
     */
    private static CorpseEntity searchedCorpse(Host host, ServerPlayer player, int x) {
        ItemStack rig = new ItemStack(ModItems.COMMANDO.get());
        RigItem rigItem = (RigItem) rig.getItem();
        GridInventory rigGrid = RigUtils.getInventory(rig, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
        LootWorld.place(rigGrid, new ItemStack(ModItems.AI2.get()), 0, 0);
        // Writes the grid holding the kit back onto the rig stack before the rig is placed in the
        // backpack.
        RigUtils.saveInventory(rig, rigGrid, player.registryAccess());
        ItemStack bag = new ItemStack(ModItems.BERKUT.get());
        BackpackItem bagItem = (BackpackItem) bag.getItem();
        GridInventory bagGrid = BackpackUtils.getInventory(bag, bagItem.getGridWidth(), bagItem.getGridHeight(), player.registryAccess());
        // The rig already holds the kit when it goes into the backpack at 0,0.
        LootWorld.place(bagGrid, rig, 0, 0);
        BackpackUtils.saveInventory(bag, bagGrid, player.registryAccess());

        CharacterData dead = new CharacterData();
        dead.getSlot(EquipmentSlotType.BACKPACK).setItem(LootWorld.placed(bag));
        dead.getPocketInventory().setItem(0, LootWorld.placed(new ItemStack(ModItems.WATER_BOTTLE.get())));
        dead.getPocketInventory().setItem(1, LootWorld.placed(new ItemStack(ModItems.BANDAGE.get())));
        CorpseEntity corpse = CorpseEntity.create(LootWorld.raid(host), x + 0.5, 0, 901.5, dead, "Ivan", 12000);
        LootWorld.raid(host).addFreshEntity(corpse);
        // The raider enters at z 900.5, one block from the corpse at 901.5.
        LootWorld.enterRaid(host, x + 0.5, 0, 900.5, 0, 60);
        host.run("key F");
        host.tick(2);
        LootWorld.clickText(host, "SEARCH ALL");
        // Waits up to 300 ticks for the search to finish.
        LootWorld.tickUntil(host, 300, () -> corpse.getSearchState() == ContainerSearchState.SEARCHED);
        // Scrolls to the bottom, where the pockets and backpack grid sit at the points given
        // above.
        host.run("scroll 700 300 -20");
        return corpse;
    }

    private static void contextAction(Host host, int x, int y, String label) {
        host.run("click " + x + " " + y + " right");
        // One tick lets the menu open before its label is looked up; another lets the action reach
        // the server.
        host.tick(1);
        LootWorld.clickText(host, label);
        host.tick(1);
    }

    @Test
    void aCorpsesItemIsDroppedToTheGround() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Litterer");
        CorpseEntity corpse = searchedCorpse(host, player, 900);

        // 656,255 is the second pocket, 36 px right of the first at 620, so the bandage is
        // dropped.
        contextAction(host, 656, 255, "DROP");
        assertNull(corpse.getSnapshot().getPocketInventory().getItem(1));
        // Exactly one bandage entity must lie within two blocks of the player.
        assertTrue(LootWorld.raid(host).getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(2),
                e -> e.getItem().is(ModItems.BANDAGE.get())).size() == 1);
    }

    @Test
    void aCorpsesWaterIsDrunkWhereItLies() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Thirsty");
        // Starts at 50, so a rise above 90 shows the bottle was drunk.
        player.setData(ModAttachments.HYDRATION.get(), 50f);
        CorpseEntity corpse = searchedCorpse(host, player, 910);

        contextAction(host, 620, 255, "USE ALL");
        // Waits up to 200 ticks for the bottle at 620,255 (pocket 0) to be used up; the condition
        // is checked again afterwards.
        LootWorld.tickUntil(host, 200, () -> corpse.getSnapshot().getPocketInventory().getItem(0) == null);
        assertNull(corpse.getSnapshot().getPocketInventory().getItem(0));
        assertTrue(player.getData(ModAttachments.HYDRATION.get()) > 90f);
    }

    @Test
    void anItemInAContainerInsideTheCorpseIsQuickMovedToThePlayer() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Rummager");
        CorpseEntity corpse = searchedCorpse(host, player, 920);

        // Open the rig lying in the corpse's backpack, then Ctrl-click the med kit in it.
        contextAction(host, 690, 315, "OPEN");
        host.run("key LEFT_CONTROL down");
        // 719,95 is the kit's cell in the rig popup that OPEN showed.
        host.run("click 719 95");
        host.run("key LEFT_CONTROL up");
        host.tick(1);
        assertTrue(LootWorld.character(player).getPocketInventory().getItem(0).getItem().getStack().is(ModItems.AI2.get()));
        ItemStack bag = corpse.getSnapshot().getEquippedItem(EquipmentSlotType.BACKPACK).getItem().getStack();
        // Reads the backpack as a 4 by 6 grid and takes the rig at its 0,0.
        ItemStack rig = BackpackUtils.getInventory(bag, 4, 6, player.registryAccess()).getItemAt(0, 0).getItem().getStack();
        // The nested rig must now be empty, so the kit left it and was not copied.
        assertTrue(RigUtils.getInventory(rig, ((RigItem) rig.getItem()).getGridWidth(), ((RigItem) rig.getItem()).getGridHeight(),
                player.registryAccess()).getItems().isEmpty());
    }
}
