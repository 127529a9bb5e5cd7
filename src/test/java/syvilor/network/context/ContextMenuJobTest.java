/*
 * Exercises each context menu action through simulated clicks on a prepared stash, then checks
 * server state and, after changes, the client's copy. Stash points come from the stashX and stashY
 * cell helpers, while raid screen points are raw pixels. Values changed directly on the server
 * (durability, medical uses, reputation) are pushed to the client first, by a full stash sync or a
 * reputation payload. Only then is the menu opened, so the client works from the changed values.
 * Cell 2,0 holds the cap, 1,0 and 0,0 hold money, and 3,8 and 9,4 hold Analgins.
 */
package syvilor.network.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.gui.stash.StashTestSupport.assertClientSynced;
import static syvilor.gui.stash.StashTestSupport.at;
import static syvilor.gui.stash.StashTestSupport.character;
import static syvilor.gui.stash.StashTestSupport.choose;
import static syvilor.gui.stash.StashTestSupport.clickText;
import static syvilor.gui.stash.StashTestSupport.drag;
import static syvilor.gui.stash.StashTestSupport.equipped;
import static syvilor.gui.stash.StashTestSupport.gearTab;
import static syvilor.gui.stash.StashTestSupport.roubles;
import static syvilor.gui.stash.StashTestSupport.stash;
import static syvilor.gui.stash.StashTestSupport.stashX;
import static syvilor.gui.stash.StashTestSupport.stashY;
import static syvilor.gui.stash.StashTestSupport.textAt;

import java.util.List;

import syvilor.attachments.ModAttachments;
import syvilor.client.preview.screen.ItemPreviewScreen;
import syvilor.client.screen.flea.FleaSellPopupScreen;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.stash.StashSync;
import syvilor.reputation.ReputationData;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/**
 * Job 8: the item context menu (right click): inspect, equip, split, use, repair, discard and
 * sell in the stash, drop in a raid's inventory screen.
 */
class ContextMenuJobTest {

    @Test
    void theStashContextMenuRunsTheChosenAction() throws Exception {
        Host host = gearTab("ContextMenu");
        GridInventory stash = stash(host);

        choose(host, stashX(2), stashY(0), "INSPECT");
        assertInstanceOf(ItemPreviewScreen.class, Minecraft.getInstance().screen);
        host.run("key ESCAPE");

        choose(host, stashX(2), stashY(0), "EQUIP");
        // The cap from 2,0 is now worn, which leaves cell 2,0 free.
        assertEquals("bearcapblk", equipped(character(host), EquipmentSlotType.HEADWEAR));

        // Split: half of the 500,000 goes to the first free place.
        choose(host, stashX(1), stashY(0), "SPLIT");
        // ENTER accepts the split dialog as offered; the checks below show the offered amount is
        // half.
        host.run("key ENTER");
        host.tick(1);
        // The old stack stays at 1,0 and the new one lands at 2,0, the cell the cap left: 500,000
        // / 2 = 250,000 each.
        assertEquals(250_000, roubles(stash.getItemAt(1, 0)));
        assertEquals(250_000, roubles(stash.getItemAt(2, 0)));

        // Use: the Analgin is taken over its 60 ticks and the painkiller runs.
        choose(host, stashX(3), stashY(8), "USE");
        // 70 ticks covers the 60-tick use with 10 ticks to spare.
        host.tick(70);
        assertTrue(host.player().getData(ModAttachments.PAINKILLER_TICKS.get()) > 0);

        // Repair of a PACA worn to half, for the price the confirmation shows.
        ItemStack paca = stash.getItemAt(8, 5).getItem().getStack();
        EquipmentBaseItem armour = (EquipmentBaseItem) paca.getItem();
        armour.setCurrentDurability(paca, armour.getMaxDurability() / 2);
        // The durability was changed on the server's stack, so a full stash sync pushes it to the
        // client before the menu is opened.
        StashSync.sendFull(host.player(), host.player().getData(ModAttachments.STASH.get()));
        host.tick(1);
        choose(host, stashX(8), stashY(5), "REPAIR");
        // Screen lines begin with their "x,y" position, so the confirmation is matched by its
        // ending.
        assertTrue(host.screenText().stream().anyMatch(l -> l.endsWith("  REPAIR FOR 3570 RUB? (MAX -> 93%)")));
        clickText(host, "CONFIRM");
        host.tick(1);
        assertEquals(37, armour.getCurrentDurability(stash.getItemAt(8, 5).getItem().getStack()));
        // The price comes out of the money at 0,0, which started at 1,000,000: 1,000,000 − 3,570 =
        // 996,430.
        assertEquals(1_000_000 - 3570, roubles(stash.getItemAt(0, 0)));

        choose(host, stashX(3), stashY(0), "DISCARD");
        clickText(host, "CONFIRM");
        host.tick(1);
        assertNull(at(stash, 3, 0));
        // Checked after the series of server-side changes above.
        assertClientSynced(host);

        // Selling opens the flea market's sell window, from level 15 on.
        ReputationData rep = host.player().getData(ModAttachments.REPUTATION.get());
        // Adds the total XP for level 15 on top of what the player had.
        rep.addXp(ReputationData.getCumulativeXpForLevel(15));
        // Reputation lives on the server, so the payload (with zeros for its first two values)
        // brings the client up to date before the menu is opened.
        PacketDistributor.sendToPlayer(host.player(), SyncReputationPayload.from(0, 0, rep));
        host.tick(1);
        choose(host, stashX(4), stashY(0), "SELL");
        assertInstanceOf(FleaSellPopupScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void inspectShowsTheUsesOfTheStackInspected() throws Exception {
        Host host = gearTab("Inspector");
        // Of the starter Analgins, the one at 9,4 has one use left; the one at 3,8 is inspected first.
        stash(host).getItemAt(9, 4).getItem().getStack().set(ModDataComponents.MEDICAL_USES.get(), 1);
        StashSync.sendFull(host.player(), host.player().getData(ModAttachments.STASH.get()));
        host.tick(1);
        choose(host, stashX(3), stashY(8), "INSPECT");
        host.run("key ESCAPE");
        // Inspecting 3,8 first means a value carried over from the earlier preview would show up
        // here as a wrong count.
        choose(host, stashX(9), stashY(4), "INSPECT");
        // Index 1 is the y of the USES label, so the value is looked for on the same row.
        int usesY = textAt(host, "USES")[1];
        // The line must sit at that y and read "1/4": one use left out of four. On failure, the
        // whole screen text is the message.
        assertTrue(host.screenText().stream().anyMatch(l -> l.matches(" *\\d+," + usesY + "  1/4")), host.screenText().toString());
    }

    @Test
    void dropInARaidPutsTheItemOnTheGround() throws Exception {
        Host host = gearTab("Dropper");
        // Moves the Analgin from 3,8 into the pocket at hub point 325,215.
        drag(host, stashX(3), stashY(8), 325, 215);
        // Teleporting into the customs_1 dimension puts the player in a raid.
        host.player().teleportTo(host.server().getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("syvilor", "customs_1"))), 0.5, 0, 0.5, 0, 0);
        host.tick(2);
        // The raid's inventory screen (Tab): pockets sit 40 px higher than in the hub.
        host.run("key TAB");
        host.tick(1);
        // 215 − 40 = 175: the same pocket on the raid screen.
        choose(host, 325, 175, "DROP");
        host.tick(1);
        List<ItemEntity> dropped = host.player().level().getEntitiesOfClass(ItemEntity.class,
                host.player().getBoundingBox().inflate(3), e -> e.getItem().is(ModItems.ANALGIN.get()));
        // The entities are discarded before the count is asserted, so they are removed even if the
        // count is wrong.
        dropped.forEach(ItemEntity::discard);
        assertEquals(1, dropped.size());
        // Pocket 0 is the one at 325,175, so it must be empty.
        assertNull(character(host).getPocketInventory().getItem(0));
        assertClientSynced(host);
    }
}
