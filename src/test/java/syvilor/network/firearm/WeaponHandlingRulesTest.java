/*
 * Tests the limits on weapon handling done with keys and menus. B cycles fire modes, number keys
 * and U change the active slot only when it holds a weapon, R reloads only when it would change
 * something, and UNLOAD AMMO returns every round. Each test builds its player with the firearm
 * helpers and presses keys with hold. It then advances enough ticks for the timed action to finish
 * before reading the server's stacks, the client's copy or skill XP.
 */
package syvilor.network.firearm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static syvilor.network.firearm.FirearmTestSupport.HOLSTER_X;
import static syvilor.network.firearm.FirearmTestSupport.HOLSTER_Y;
import static syvilor.network.firearm.FirearmTestSupport.POCKET1_X;
import static syvilor.network.firearm.FirearmTestSupport.POCKET_Y;
import static syvilor.network.firearm.FirearmTestSupport.armedM9A3;
import static syvilor.network.firearm.FirearmTestSupport.armedMp5;
import static syvilor.network.firearm.FirearmTestSupport.awaitReloaded;
import static syvilor.network.firearm.FirearmTestSupport.cellX;
import static syvilor.network.firearm.FirearmTestSupport.cellY;
import static syvilor.network.firearm.FirearmTestSupport.character;
import static syvilor.network.firearm.FirearmTestSupport.clickText;
import static syvilor.network.firearm.FirearmTestSupport.clientEquipped;
import static syvilor.network.firearm.FirearmTestSupport.drag;
import static syvilor.network.firearm.FirearmTestSupport.equipped;
import static syvilor.network.firearm.FirearmTestSupport.gearTab;
import static syvilor.network.firearm.FirearmTestSupport.gun;
import static syvilor.network.firearm.FirearmTestSupport.hold;
import static syvilor.network.firearm.FirearmTestSupport.newUsec;
import static syvilor.network.firearm.FirearmTestSupport.toGame;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.FiringMode;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.skill.Skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules of weapon handling: fire modes, weapon slot keys, when a reload is refused, unloading. */
class WeaponHandlingRulesTest {

    @Test
    void bCyclesTheMp5ThroughItsFireModesAndBackToSingle() throws Exception {
        // withDefaultMods fits the parts the MP5 needs, so the selector can work; a bare MP5 lacks
        // them.
        Host host = armedMp5("Selector", FirearmItem.withDefaultMods(new ItemStack(ModItems.MP5.get())));
        ItemStack mp5 = equipped(host, EquipmentSlotType.ON_SLING);
        // Each B press moves one mode along: BURST, then AUTO, then back to SINGLE after the third
        // press.
        for (FiringMode expected : new FiringMode[] {FiringMode.BURST, FiringMode.AUTO, FiringMode.SINGLE}) {
            hold(host, "B");
            host.tick(10);
            assertEquals(expected, gun(mp5).getSelectedFiringMode(mp5));
            // The client's copy is checked too, so the mode change must reach the client within
            // the 10 ticks, not only be set on the server.
            ItemStack seen = clientEquipped(EquipmentSlotType.ON_SLING);
            assertEquals(expected, gun(seen).getSelectedFiringMode(seen));
        }
    }

    @Test
    void weaponKeysSwitchOnlyToSlotsThatHoldAWeapon() throws Exception {
        Host host = armedM9A3("Switcher");
        // 3 asks for the empty back slot: refused, the pistol stays drawn.
        hold(host, "3");
        // 12 ticks give a draw time to finish; the active slot still being HOLSTER shows the
        // request for the empty back slot was refused.
        host.tick(12);
        assertEquals(EquipmentSlotType.HOLSTER, character(host).getActiveWeaponSlot());
        // U draws the bayonet, 1 the pistol again.
        hold(host, "U");
        host.tick(12);
        // U succeeds because the armed player carries a bayonet in the scabbard, and the active
        // slot becomes SCABBARD.
        assertEquals(EquipmentSlotType.SCABBARD, character(host).getActiveWeaponSlot());
        hold(host, "1");
        host.tick(12);
        assertEquals(EquipmentSlotType.HOLSTER, character(host).getActiveWeaponSlot());
    }

    @Test
    void rSkipsAGunWhoseMagazineIsFullWithARoundChambered() throws Exception {
        Host host = newUsec("FullReload");
        gearTab(host);
        // The same setup a player does in the gear tab: two magazines get 17 each from the 99
        // rounds, the pistol goes to the holster, the first magazine is seated (16 after one round
        // is chambered) and the second goes to pocket 1.
        drag(host, cellX(4), cellY(17), cellX(2), cellY(17));
        drag(host, cellX(4), cellY(17), cellX(3), cellY(17));
        drag(host, cellX(0), cellY(17), HOLSTER_X, HOLSTER_Y);
        drag(host, cellX(2), cellY(17), HOLSTER_X, HOLSTER_Y);
        drag(host, cellX(3), cellY(17), POCKET1_X, POCKET_Y);
        awaitReloaded(host, EquipmentSlotType.HOLSTER);
        toGame(host);
        hold(host, "1");
        host.tick(12);

        // 16 in the magazine: R swaps in the full one from pocket 1; the 16 go to a pocket.
        hold(host, "R");
        // 55 ticks cover a full swap. The removed 16-round magazine ends up in pocket 1, which the
        // later check on pocket 1 relies on.
        host.tick(55);
        ItemStack pistol = equipped(host, EquipmentSlotType.HOLSTER);
        assertEquals(17, gun(pistol).getMagazineAmmo(pistol));
        // XP is sampled after the first reload so the test can show that the skipped reload awards
        // none.
        int xp = host.player().getData(ModAttachments.SKILLS.get()).getXp(Skill.PISTOLS);

        // Full with a round chambered: a second R does nothing.
        hold(host, "R");
        host.tick(55);
        // A skipped reload leaves the gun at 17, pocket 1's magazine at 16 and the PISTOLS XP as
        // sampled.
        assertEquals(17, gun(pistol).getMagazineAmmo(pistol));
        assertEquals(16, M9A3Mag17Item.getAmmo(character(host).getPocketInventory().getItem(1).getItem().getStack()));
        assertEquals(xp, host.player().getData(ModAttachments.SKILLS.get()).getXp(Skill.PISTOLS));
    }

    @Test
    void unloadingAMagazineGivesAllItsRoundsBack() throws Exception {
        Host host = newUsec("Unloader");
        gearTab(host);
        GridInventory stash = host.player().getData(ModAttachments.STASH.get()).getStash();
        drag(host, cellX(4), cellY(17), cellX(2), cellY(17));
        assertEquals(17, M9A3Mag17Item.getAmmo(stash.getItemAt(2, 17).getItem().getStack()));

        // A right click on the magazine's cell opens its context menu, and 40 ticks let the
        // unloading run out.
        host.run("click " + cellX(2) + " " + cellY(17) + " right");
        host.tick(1);
        clickText(host, "UNLOAD AMMO");
        host.tick(40);
        assertEquals(0, M9A3Mag17Item.getAmmo(stash.getItemAt(2, 17).getItem().getStack()));
        // None is lost: with the stash's and the pockets' rounds, all 297 are there again.
        List<PlacedItem> places = new ArrayList<>(stash.getItems());
        // Pocket slots 0 to 6 are added because unloaded rounds may land there. Empty pockets give
        // null, hence the null check below.
        for (int i = 0; i < 7; i++) places.add(character(host).getPocketInventory().getItem(i));
        int rounds = 0;
        for (PlacedItem p : places) {
            if (p != null && p.getItem().getStack().is(ModItems.AMMO_9X19_M882.get())) rounds += p.getItem().getStack().getCount();
        }
        // The sum must come back to 3 × 99 = 297, the rounds the setup holds in all, so loading 17
        // and unloading them lost none.
        assertEquals(3 * 99, rounds);
    }
}
