/*
 * Checks that a Maska helmet with no visor fitted is left untouched by the visor key. Setup
 * follows GearJobTest without installMod: the helmet is acquired, added to the stash as two by two
 * and synced, then equipped from the gear tab's item menu before deploying. After N is pressed in
 * the raid, the worn stack must carry no VISOR_CLOSED component at all.
 */
package syvilor.network.equipment;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static syvilor.event.GameplayTestSupport.cleanUp;
import static syvilor.event.GameplayTestSupport.clickText;
import static syvilor.event.GameplayTestSupport.deploy;
import static syvilor.event.GameplayTestSupport.gearTab;
import static syvilor.event.GameplayTestSupport.hub;
import static syvilor.event.GameplayTestSupport.rightClickInStash;
import static syvilor.event.GameplayTestSupport.stashItem;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.discovery.ItemDiscoveryEvents;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.items.ModItems;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** ToggleVisorPacket: only a helmet with its visor fitted has one to move. */
class ToggleVisorPacketTest {

    @AfterEach
    void cleanUpAfterTheTest() throws Exception {
        // Runs after each test: a host from Host.boot(false) is handed to cleanUp.
        cleanUp(Host.boot(false));
    }

    @Test
    void aHelmetWithoutItsVisorIgnoresTheVisorKey() throws Exception {
        Host host = hub("Bareface");
        ServerPlayer player = host.player();
        ItemStack helmet = new ItemStack(ModItems.MASKA_1SCH_HELMET.get());
        ItemDiscoveryEvents.onAcquired(player, helmet);
        StashData stash = player.getData(ModAttachments.STASH.get());
        stash.getStash().addItem(new GridItem(helmet, 2, 2));
        // The stash is sent so the client's gear tab lists the helmet for the right-click below.
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.getStash().saveNBT(player.registryAccess())));
        gearTab(host);
        rightClickInStash(host, stashItem(host, "maska_1sch_helmet"));
        clickText(host, "EQUIP");
        host.tick(2);
        deploy(host);

        // Two ticks give the key's effect time to reach the server before the stack is read.
        host.run("key N");
        host.tick(2);
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        // It checks for the missing component, not isVisorClosed, since an unmoved helmet already
        // reads closed. A stored closed or open value would both fail here.
        assertFalse(character.getSlot(EquipmentSlotType.HEADWEAR).getItem().getItem().getStack().has(ModDataComponents.VISOR_CLOSED.get()));
    }
}
