/*
 * Checks character creation from the faction screen. Clicking a side sends the choice to the
 * server, which marks the character created, fills the stash, pouch and dogtag slots, records
 * discoveries and syncs the character to the client. The second test sends a creation packet
 * directly after a side is already chosen. It checks that the side, the stash size and the dogtag
 * stay as they were.
 */
package syvilor.network.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.character;
import static syvilor.raid.RaidTestSupport.click;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.screen.FactionScreen;
import syvilor.component.ModDataComponents;
import syvilor.discovery.ItemDiscoveryManager;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.network.character.CreateCharacterPacket;
import syvilor.raid.RaidTestSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 4: creating a character on the faction screen (CreateCharacterPacketHandler). */
class CreateCharacterJobTest {

    @Test
    void choosingBearGivesTheSideTheStarterKitADogtagAndKnownItems() throws Exception {
        Host host = Host.boot(false);
        host.login("Recruit");
        host.tick(1);
        // One tick after login, a new player is expected to be on the faction screen.
        assertInstanceOf(FactionScreen.class, Minecraft.getInstance().screen);
        click(host, "BEAR");
        host.tick(1);

        CharacterData character = character(host.player());
        assertTrue(character.isCreated());
        assertEquals(CharacterSide.BEAR, character.getSide());
        // Only checks that the stash is not empty; the contents of the starter kit are not
        // compared.
        assertFalse(host.player().getData(ModAttachments.STASH.get()).getStash().getItems().isEmpty());
        // The chain reads the slot's placed item, then its grid item, stack and item type.
        assertEquals(ModItems.SECURE_CONTAINER_ALPHA.get(), character.getSlot(EquipmentSlotType.POUCH).getItem().getItem().getStack().getItem());
        ItemStack dogtag = character.getSlot(EquipmentSlotType.DOGTAG).getItem().getItem().getStack();
        assertEquals(ModItems.BEAR_DOGTAG.get(), dogtag.getItem());
        // The dogtag carries the login name in its DOGTAG_NAME component.
        assertEquals("Recruit", dogtag.get(ModDataComponents.DOGTAG_NAME.get()));
        // Both starter items placed in slots must count as discovered for the player.
        assertTrue(ItemDiscoveryManager.hasDiscoveredItem(host.player(), ModItems.BEAR_DOGTAG.get()));
        assertTrue(ItemDiscoveryManager.hasDiscoveredItem(host.player(), ModItems.SECURE_CONTAINER_ALPHA.get()));
        // The client has the character too, and the hub (or its first-time notice) is open.
        assertEquals("Recruit", ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.DOGTAG).getItem().getItem().getStack()
                .get(ModDataComponents.DOGTAG_NAME.get()));
        // Any screen but the faction screen passes, because either the hub or its notice may be
        // open.
        assertFalse(Minecraft.getInstance().screen instanceof FactionScreen);
    }

    @Test
    void aSecondChoiceChangesNeitherTheSideNorTheKit() throws Exception {
        Host host = Host.boot(false);
        host.login("Turncoat");
        host.tick(1);
        click(host, "USEC");
        host.tick(1);
        // The stash size after the first choice is the baseline that the second request must leave
        // unchanged.
        int items = host.player().getData(ModAttachments.STASH.get()).getStash().getItems().size();

        // Sent straight to the server handler rather than by clicking, so the handler itself meets
        // a player who already has a character.
        RaidTestSupport.send(host.player(), new CreateCharacterPacket(CharacterSide.BEAR));
        assertEquals(CharacterSide.USEC, character(host.player()).getSide());
        assertEquals(items, host.player().getData(ModAttachments.STASH.get()).getStash().getItems().size());
        // The dogtag is still the USEC one, so the kit was not swapped for BEAR's.
        assertEquals(ModItems.USEC_DOGTAG.get(), character(host.player()).getSlot(EquipmentSlotType.DOGTAG).getItem().getItem().getStack().getItem());
    }
}
