/*
 * Checks that a corpse's timed search stops when its loot screen closes, and that items revealed
 * before closing stay revealed on the next search. The corpse holds a character whose pockets
 * carry an AI2 in slot 0 and a bandage in slot 1. It lies one block south of the player, who faces
 * south at yRot 0 and looks down at xRot 60.
 */
package syvilor.loot.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.character.CharacterData;
import syvilor.client.search.ClientCorpseSearchState;
import syvilor.entity.CorpseEntity;
import syvilor.gui.corpse.CorpseLootScreen;
import syvilor.items.ModItems;
import syvilor.loot.LootWorld;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The timed search of a corpse: ended early by closing its screen, with what was found kept. */
class CorpseSearchManagerTest {

    @Test
    void closingTheScreenCancelsTheSearchAndTheNextSearchKeepsWhatWasFound() throws Exception {
        Host host = Host.boot(false);
        LootWorld.newRaider(host, "Mourner");
        CharacterData dead = new CharacterData();
        dead.getPocketInventory().setItem(0, LootWorld.placed(new ItemStack(ModItems.AI2.get())));
        dead.getPocketInventory().setItem(1, LootWorld.placed(new ItemStack(ModItems.BANDAGE.get())));
        CorpseEntity corpse = CorpseEntity.create(LootWorld.raid(host), 1000.5, 0, 1001.5, dead, "Ivan", 12000);
        LootWorld.raid(host).addFreshEntity(corpse);
        LootWorld.enterRaid(host, 1000.5, 0, 1000.5, 0, 60);

        host.run("key F");
        host.tick(2);
        host.run("scroll 700 300 -5");
        host.run("click 620 415");
        // Waits at most 100 ticks for the first pocket cell to show as revealed on the client, so
        // Escape comes mid-search, after one find.
        LootWorld.tickUntil(host, 100, () -> ClientCorpseSearchState.getSlot("POCKET", 0, 0).revealed);
        host.run("key ESCAPE");
        host.tick(1);
        assertNull(Minecraft.getInstance().screen);
        assertFalse(CorpseSearchManager.isSearching(corpse.getId()));
        // Cancelling returns the corpse to NOT_SEARCHED, not to a partial state.
        assertEquals(ContainerSearchState.NOT_SEARCHED, corpse.getSearchState());

        host.run("key F");
        host.tick(2);
        assertInstanceOf(CorpseLootScreen.class, Minecraft.getInstance().screen);
        // Only two ticks after reopening, so cell 0,0 shows from what the first search kept, while
        // the bandage at 1,0 is still hidden.
        assertTrue(ClientCorpseSearchState.getSlot("POCKET", 0, 0).revealed);
        assertFalse(ClientCorpseSearchState.getSlot("POCKET", 1, 0).revealed);
    }
}
