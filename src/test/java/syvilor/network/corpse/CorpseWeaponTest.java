/*
 * Tests weapon and magazine actions on a corpse. One test unloads and reloads its holstered gun
 * from the context menu, then swaps in a magazine dragged from the corpse's own pocket. The other
 * unloads a magazine's rounds to the player and loads them back over time. mag builds a magazine
 * of identical round ids. searchedCorpse prepares a corpse with an optional holster item and one
 * pocket item, searched and scrolled to its pockets. Each check reads the server snapshot and the
 * player's first pocket.
 */
package syvilor.network.corpse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.loot.LootWorld;
import syvilor.loot.search.ContainerSearchState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Weapons and magazines lying on a corpse: handled from the corpse screen without taking them. */
class CorpseWeaponTest {
    /**
     * The round id used for every round in the magazines and the gun.
     */
    private static final String ROUND = "syvilor:9x19_m882";
    /** The corpse's holster slot, with the panel scrolled down by 100. */
    private static final int HOLSTER_X = 795;
    /**
     * 280 less the 100 scrolled: 180.
     */
    private static final int HOLSTER_Y = 280 - 100;

    private static ItemStack mag(int rounds) {
        ItemStack mag = new ItemStack(ModItems.M9A3_MAG_17.get());
        // nCopies gives an unmodifiable list, so it is copied into an ArrayList of the same ids.
        M9A3Mag17Item.setRounds(mag, new ArrayList<>(Collections.nCopies(rounds, ROUND)));
        return mag;
    }

    /** A searched corpse with this in its holster and this in its first pocket, its screen open and scrolled down to its pockets. */
    private static CorpseEntity searchedCorpse(Host host, int x, ItemStack holster, ItemStack pocket) {
        CharacterData dead = new CharacterData();
        // A null holster leaves the slot empty, as in the rounds test.
        if (holster != null) dead.getSlot(EquipmentSlotType.HOLSTER).setItem(LootWorld.placed(holster));
        dead.getPocketInventory().setItem(0, LootWorld.placed(pocket));
        CorpseEntity corpse = CorpseEntity.create(LootWorld.raid(host), x + 0.5, 0, 801.5, dead, "Ivan", 12000);
        LootWorld.raid(host).addFreshEntity(corpse);
        LootWorld.enterRaid(host, x + 0.5, 0, 800.5, 0, 60);
        host.run("key F");
        host.tick(2);
        LootWorld.clickText(host, "SEARCH ALL");
        LootWorld.tickUntil(host, 200, () -> corpse.getSearchState() == ContainerSearchState.SEARCHED);
        // Five notches down put the first pocket at 620,415, the point the tests use.
        host.run("scroll 700 300 -5");
        return corpse;
    }

    private static void contextAction(Host host, int x, int y, String label) {
        host.run("click " + x + " " + y + " right");
        host.tick(1);
        LootWorld.clickText(host, label);
        host.tick(1);
    }

    private static ItemStack corpseGun(CorpseEntity corpse) {
        // Read from the snapshot on each call, so every assertion sees the gun as the server last
        // left it.
        return corpse.getSnapshot().getEquippedItem(EquipmentSlotType.HOLSTER).getItem().getStack();
    }

    @Test
    void aCorpsesGunIsUnloadedAndReloadedFromThePlayerAndFromTheCorpse() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Armorer");
        ItemStack gun = FirearmItem.withDefaultMods(new ItemStack(ModItems.M9A3.get()));
        FirearmItem m9 = (FirearmItem) gun.getItem();
        // The gun starts with three rounds in its magazine, the M9A3 magazine item recorded as
        // loaded and the loaded flag set.
        m9.setMagazineRounds(gun, new ArrayList<>(Collections.nCopies(3, ROUND)));
        m9.setLoadedMagazineItem(gun, ModItems.M9A3_MAG_17.get());
        m9.setMagazineLoaded(gun, true);
        CorpseEntity corpse = searchedCorpse(host, 800, gun, mag(5));

        // Detach: the magazine, with its three rounds, goes to the player.
        contextAction(host, HOLSTER_X, HOLSTER_Y, "UNLOAD");
        assertFalse(m9.hasMagazineLoaded(corpseGun(corpse)));
        PlacedItem detached = LootWorld.character(player).getPocketInventory().getItem(0);
        // The detached magazine lands in the player's pocket 0 with all three rounds.
        assertEquals(3, M9A3Mag17Item.getAmmo(detached.getItem().getStack()));

        // Reload: the player's own magazine goes back in.
        contextAction(host, HOLSTER_X, HOLSTER_Y, "RELOAD");
        assertTrue(m9.hasMagazineLoaded(corpseGun(corpse)));
        assertNull(LootWorld.character(player).getPocketInventory().getItem(0));
        // The three rounds may be split between the magazine and the chamber, so both are added: 2
        // in the magazine plus 1 chambered is 3.
        assertEquals(3, m9.getMagazineAmmo(corpseGun(corpse)) + (m9.hasChamberRound(corpseGun(corpse)) ? 1 : 0));

        // Reload with a magazine: the corpse's own five-round magazine dragged onto the gun (the chambered round
        // stays); the old one goes to the player.
        LootWorld.drag(host, 620, 415, HOLSTER_X, HOLSTER_Y);
        host.tick(1);
        assertNull(corpse.getSnapshot().getPocketInventory().getItem(0));
        // The new magazine's five are counted alone; the chambered round is not added.
        assertEquals(5, m9.getMagazineAmmo(corpseGun(corpse)));
        assertTrue(LootWorld.character(player).getPocketInventory().getItem(0).getItem().getStack().is(ModItems.M9A3_MAG_17.get()));
    }

    @Test
    void roundsGoFromACorpsesMagazineToThePlayerAndBack() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Reloader");
        CorpseEntity corpse = searchedCorpse(host, 810, null, mag(4));

        // Unloads the four-round magazine in the corpse's pocket 0.
        contextAction(host, 620, 415, "UNLOAD AMMO");
        ItemStack corpseMag = corpse.getSnapshot().getPocketInventory().getItem(0).getItem().getStack();
        assertEquals(0, M9A3Mag17Item.getAmmo(corpseMag));
        PlacedItem rounds = LootWorld.character(player).getPocketInventory().getItem(0);
        assertTrue(rounds.getItem().getStack().is(ModItems.AMMO_9X19_M882.get()));
        // All four rounds come out as one stack of count 4.
        assertEquals(4, rounds.getItem().getStack().getCount());

        // Load: the player's rounds go in one by one, over time.
        contextAction(host, 620, 415, "LOAD AMMO");
        // Waits up to 200 ticks for the player's round stack to be used up.
        LootWorld.tickUntil(host, 200, () -> LootWorld.character(player).getPocketInventory().getItem(0) == null);
        corpseMag = corpse.getSnapshot().getPocketInventory().getItem(0).getItem().getStack();
        // Exactly four rounds go back, all of the same id.
        assertEquals(List.of(ROUND, ROUND, ROUND, ROUND), M9A3Mag17Item.getRounds(corpseMag));
        assertNull(LootWorld.character(player).getPocketInventory().getItem(0));
    }
}
