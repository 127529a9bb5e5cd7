package syvilor.network.stash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static syvilor.gui.stash.StashTestSupport.assertClientSynced;
import static syvilor.gui.stash.StashTestSupport.at;
import static syvilor.gui.stash.StashTestSupport.backToGame;
import static syvilor.gui.stash.StashTestSupport.character;
import static syvilor.gui.stash.StashTestSupport.clickText;
import static syvilor.gui.stash.StashTestSupport.drag;
import static syvilor.gui.stash.StashTestSupport.dump;
import static syvilor.gui.stash.StashTestSupport.equipped;
import static syvilor.gui.stash.StashTestSupport.gearTab;
import static syvilor.gui.stash.StashTestSupport.id;
import static syvilor.gui.stash.StashTestSupport.roubles;
import static syvilor.gui.stash.StashTestSupport.stash;
import static syvilor.gui.stash.StashTestSupport.stashBlockAhead;
import static syvilor.gui.stash.StashTestSupport.stashX;
import static syvilor.gui.stash.StashTestSupport.stashY;
import static syvilor.gui.stash.StashTestSupport.textAt;

import java.util.List;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.network.grid.MoveItemPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules the stash rests on: splits, pockets, equip refusals, reach and raids. */
class StashRulesTest {

    @Test
    void aSplitAlwaysLeavesOneUnitBehind() throws Exception {
        Host host = gearTab("SplitAll");
        GridInventory stash = stash(host);
        // Free cells at 5..8 x 0..4 once the Berkut is worn.
        drag(host, stashX(5), stashY(0), 340, 280);
        host.run("key LEFT_CONTROL down");
        drag(host, stashX(1), stashY(0), stashX(6), stashY(0));
        host.run("key LEFT_CONTROL up");
        // The slider (40 px in and 95 down from the window's corner, which is 8 px up and left of its SPLIT
        // title) pulled past its right end, then ACCEPT.
        int[] title = textAt(host, "SPLIT");
        drag(host, title[0] + 215, title[1] + 87, title[0] + 515, title[1] + 87);
        clickText(host, "ACCEPT");
        host.tick(1);
        assertEquals(499_999, roubles(stash.getItemAt(6, 0)));
        assertEquals(1, roubles(stash.getItemAt(1, 0)));
        assertClientSynced(host);
    }

    @Test
    void aPocketTakesOnlyOneCellItems() throws Exception {
        Host host = gearTab("PocketSizes");
        GridInventory stash = stash(host);
        // The MRE (1x2) is sent to pocket 0 and refused; a BearCap (1x1) goes in.
        drag(host, stashX(4), stashY(1), 325, 215);
        assertEquals("mre", at(stash, 4, 1));
        assertNull(character(host).getPocketInventory().getItem(0));
        drag(host, stashX(2), stashY(0), 325, 215);
        assertNull(at(stash, 2, 0));
        assertEquals("bearcapblk", id(character(host).getPocketInventory().getItem(0)));
        assertClientSynced(host);
    }

    @Test
    void anItemOnlyGoesIntoAnEmptySlotThatTakesIt() throws Exception {
        Host host = gearTab("WrongSlot");
        GridInventory stash = stash(host);
        List<String> before = dump(stash);
        // A BearCap on the body-armour box stays in the stash.
        drag(host, stashX(2), stashY(0), 150, 230);
        assertEquals(before, dump(stash));
        assertNull(equipped(character(host), EquipmentSlotType.BODY_ARMOR));
        // A second BearCap on a taken headwear slot stays too.
        drag(host, stashX(2), stashY(0), 150, 150);
        drag(host, stashX(3), stashY(0), 150, 150);
        assertEquals("bearcapblk", at(stash, 3, 0));
        assertNull(at(stash, 2, 0));
        assertClientSynced(host);
    }

    @Test
    void aStashBlockOpensOnlyWithinReach() throws Exception {
        Host host = gearTab("FarStash");
        backToGame(host);
        // In the look ray (5 blocks) but 3.5 blocks from the eyes: the server refuses, the client stays.
        BlockPos pos = stashBlockAhead(host, 4);
        try {
            host.run("key F");
            host.tick(2);
            assertNull(Minecraft.getInstance().screen);
        } finally {
            host.player().serverLevel().removeBlock(pos, false);
        }
    }

    @Test
    void theStashIsOutOfReachInARaid() throws Exception {
        Host host = gearTab("RaidStash");
        List<String> before = dump(stash(host));
        host.player().teleportTo(host.server().getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("syvilor", "customs_1"))), 0.5, 0, 0.5, 0, 0);
        host.tick(1);
        // A stash move and a sort that a client still sends from the raid change nothing.
        PacketDistributor.sendToServer(new MoveItemPacket(2, 0, 5, 20, false));
        PacketDistributor.sendToServer(SortStashPacket.INSTANCE);
        host.tick(1);
        assertEquals(before, dump(stash(host)));
    }
}
