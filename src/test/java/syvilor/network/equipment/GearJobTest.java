/*
 * Drives one session from the hub into a raid and checks the gear changes on both sides. On the
 * server, it unlocks a second top, fits a face shield into a Maska helmet's visor slot, places the
 * helmet in the stash and sends both changes to the client. It then steps the top on the overall
 * tab, equips the helmet from the gear tab's item menu, deploys and presses N twice. After each
 * step it reads the server's CharacterData and, where given, the client's copies in
 * ClientPlayerData and MaskaVisorOverlay.
 */
package syvilor.network.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.event.GameplayTestSupport.cleanUp;
import static syvilor.event.GameplayTestSupport.clickText;
import static syvilor.event.GameplayTestSupport.deploy;
import static syvilor.event.GameplayTestSupport.gearTab;
import static syvilor.event.GameplayTestSupport.hub;
import static syvilor.event.GameplayTestSupport.rightClickInStash;
import static syvilor.event.GameplayTestSupport.stashItem;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.discovery.ItemDiscoveryEvents;
import syvilor.client.overlay.MaskaVisorOverlay;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.headwear.Maska1SchHelmetItem;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;
import syvilor.uniform.LowerClothing;
import syvilor.uniform.UpperClothing;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 20: change the uniform on the hub's overall tab; toggle the helmet visor with N in a raid. */
class GearJobTest {

    @AfterEach
    void cleanUpAfterTheTest() throws Exception {
        // Runs after each test, failing ones too: a host is fetched with Host.boot(false) and
        // handed to cleanUp.
        cleanUp(Host.boot(false));
    }

    @Test
    void theUniformPickerAndTheVisorKeyChangeTheGear() throws Exception {
        Host host = hub("Outfitter");
        ServerPlayer player = host.player();
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        // A quest reward unlocked the SCAV_TAC top (as QuestEvents hands it out), and a Maska helmet with its visor was
        // acquired into the stash.
        character.unlockUpper(UpperClothing.SCAV_TAC);
        // An unlock made only on the server is not seen by the client, so the saved character NBT
        // is sent for the overall tab to offer SCAV_TAC.
        PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
        // The face shield goes into VISOR_SLOT before the helmet reaches the stash, which gives
        // the N key a visor to move.
        ItemStack helmet = new ItemStack(ModItems.MASKA_1SCH_HELMET.get());
        ((Maska1SchHelmetItem) helmet.getItem()).installMod(helmet, Maska1SchHelmetItem.VISOR_SLOT, new ItemStack(ModItems.MASKA_1SCH_FACE_SHIELD.get()));
        ItemDiscoveryEvents.onAcquired(player, helmet);
        StashData stash = player.getData(ModAttachments.STASH.get());
        // The grid item is two cells by two, and addItem picks the cell, so the test later finds
        // the helmet by its id through stashItem.
        stash.getStash().addItem(new GridItem(helmet, 2, 2));
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.getStash().saveNBT(player.registryAccess())));

        // The right half of the upper row steps to the next unlocked top.
        clickText(host, "OVERALL");
        // One tick lets the tab open. The two ticks after each action let the server apply the
        // change and the sync come back.
        host.tick(1);
        clickText(host, ">");
        host.tick(2);
        // The server now wears SCAV_TAC while the lower half stays DEFAULT, and the client's copy
        // matching shows the sync arrived.
        assertEquals(UpperClothing.SCAV_TAC, character.getUpperClothing());
        assertEquals(LowerClothing.DEFAULT, character.getLowerClothing());
        assertEquals(UpperClothing.SCAV_TAC, ClientPlayerData.getCharacter().getUpperClothing());

        gearTab(host);
        rightClickInStash(host, stashItem(host, "maska_1sch_helmet"));
        clickText(host, "EQUIP");
        host.tick(2);
        // The worn stack is read again from the server's headwear slot after each step, not kept
        // from an earlier read.
        ItemStack worn = character.getSlot(EquipmentSlotType.HEADWEAR).getItem().getItem().getStack();
        // A helmet that never had its visor moved reads as closed.
        assertTrue(Maska1SchHelmetItem.isVisorClosed(worn));
        // The visor key is used in a raid, so the player deploys first.
        deploy(host);

        // The first press opens the visor: the server's stack no longer reads closed, and the
        // client overlay follows.
        host.run("key N");
        host.tick(2);
        worn = character.getSlot(EquipmentSlotType.HEADWEAR).getItem().getItem().getStack();
        assertFalse(Maska1SchHelmetItem.isVisorClosed(worn));
        assertFalse(MaskaVisorOverlay.isLocalVisorClosed());
        // The second press closes it again, and both sides agree.
        host.run("key N");
        host.tick(2);
        worn = character.getSlot(EquipmentSlotType.HEADWEAR).getItem().getItem().getStack();
        assertTrue(Maska1SchHelmetItem.isVisorClosed(worn));
        assertTrue(MaskaVisorOverlay.isLocalVisorClosed());
    }
}
