package syvilor.network.firearm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.gui.stash.StashTestSupport.RIG_BOX_X;
import static syvilor.gui.stash.StashTestSupport.RIG_BOX_Y;
import static syvilor.gui.stash.StashTestSupport.choose;
import static syvilor.gui.stash.StashTestSupport.stashX;
import static syvilor.gui.stash.StashTestSupport.stashY;
import static syvilor.gui.stash.StashTestSupport.worn;
import static syvilor.network.firearm.FirearmTestSupport.HOLSTER_X;
import static syvilor.network.firearm.FirearmTestSupport.HOLSTER_Y;
import static syvilor.network.firearm.FirearmTestSupport.POCKET1_X;
import static syvilor.network.firearm.FirearmTestSupport.POCKET_Y;
import static syvilor.network.firearm.FirearmTestSupport.SLING_X;
import static syvilor.network.firearm.FirearmTestSupport.SLING_Y;
import static syvilor.network.firearm.FirearmTestSupport.awaitReloaded;
import static syvilor.network.firearm.FirearmTestSupport.cellX;
import static syvilor.network.firearm.FirearmTestSupport.cellY;
import static syvilor.network.firearm.FirearmTestSupport.character;
import static syvilor.network.firearm.FirearmTestSupport.drag;
import static syvilor.network.firearm.FirearmTestSupport.equipped;
import static syvilor.network.firearm.FirearmTestSupport.gearTab;
import static syvilor.network.firearm.FirearmTestSupport.give;
import static syvilor.network.firearm.FirearmTestSupport.givePocket;
import static syvilor.network.firearm.FirearmTestSupport.gun;
import static syvilor.network.firearm.FirearmTestSupport.hold;
import static syvilor.network.firearm.FirearmTestSupport.newUsec;
import static syvilor.network.firearm.FirearmTestSupport.toGame;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.gui.stash.StashTestSupport;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.StashSync;

import java.util.Collections;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/**
 * Job 14: magazines and weapon handling, as a player does them: rounds loaded into a magazine and
 * the magazine dropped on the holstered pistol in the gear tab; then in the game Alt+R detaches,
 * R reloads from the pockets, Ctrl+R racks the slide and Alt+T checks the magazine.
 */
class WeaponHandlingJobTest {

    @Test
    void loadReloadWithAMagDetachReloadRackAndCheck() throws Exception {
        Host host = newUsec("Handler");
        gearTab(host);
        GridInventory stash = host.player().getData(ModAttachments.STASH.get()).getStash();

        // Rounds dropped on a magazine load it: 17 of the 99 go in.
        drag(host, cellX(4), cellY(17), cellX(2), cellY(17));
        drag(host, cellX(4), cellY(17), cellX(3), cellY(17));
        assertEquals(17, M9A3Mag17Item.getAmmo(stash.getItemAt(2, 17).getItem().getStack()));
        assertEquals(17, M9A3Mag17Item.getAmmo(stash.getItemAt(3, 17).getItem().getStack()));
        assertEquals(99 - 34, stash.getItemAt(4, 17).getItem().getStack().getCount());

        // The pistol goes to the holster; the chosen magazine dropped on it is seated and feeds
        // the chamber. The one in it before (empty) goes to the first free pocket.
        drag(host, cellX(0), cellY(17), HOLSTER_X, HOLSTER_Y);
        drag(host, cellX(2), cellY(17), HOLSTER_X, HOLSTER_Y);
        ItemStack pistol = equipped(host, EquipmentSlotType.HOLSTER);
        assertEquals(16, gun(pistol).getMagazineAmmo(pistol));
        assertTrue(gun(pistol).hasChamberRound(pistol));
        PocketInventory pockets = character(host).getPocketInventory();
        assertEquals(0, M9A3Mag17Item.getAmmo(pockets.getItem(0).getItem().getStack()));
        // The other full magazine goes to pocket 1.
        drag(host, cellX(3), cellY(17), POCKET1_X, POCKET_Y);
        assertEquals(17, M9A3Mag17Item.getAmmo(pockets.getItem(1).getItem().getStack()));
        awaitReloaded(host, EquipmentSlotType.HOLSTER);

        toGame(host);
        hold(host, "1");
        host.tick(12);

        // Alt+R: the magazine comes out with its 16 rounds into a free pocket; the chambered
        // round stays.
        hold(host, "R", "LEFT_ALT");
        host.tick(30);
        pistol = equipped(host, EquipmentSlotType.HOLSTER);
        assertFalse(gun(pistol).hasMagazineLoaded(pistol));
        assertTrue(gun(pistol).hasChamberRound(pistol));
        assertEquals(16, M9A3Mag17Item.getAmmo(pockets.getItem(2).getItem().getStack()));

        // R: the fullest pocket magazine (17) leaves pocket 1 and is seated.
        hold(host, "R");
        host.tick(55);
        pistol = equipped(host, EquipmentSlotType.HOLSTER);
        assertTrue(gun(pistol).hasMagazineLoaded(pistol));
        assertEquals(17, gun(pistol).getMagazineAmmo(pistol));
        assertNull(pockets.getItem(1));

        // Ctrl+R racks: the chambered round is ejected and the next one fed.
        hold(host, "R", "LEFT_CONTROL");
        host.tick(2);
        assertEquals(16, gun(pistol).getMagazineAmmo(pistol));
        assertTrue(gun(pistol).hasChamberRound(pistol));

        // Alt+T shows how full the magazine is, and with which rounds.
        hold(host, "T", "LEFT_ALT");
        String hud = String.join("\n", host.screenText());
        assertTrue(hud.contains("hud.syvilor.mag_level.") && hud.contains("item.syvilor.9x19_m882"), hud);
        // The check runs its 70 ticks out: the client's hands are busy until then, for the next test's player too.
        host.tick(70);
    }

    @Test
    void aTapOfRStopsTheMp133ShellChain() throws Exception {
        Host host = newUsec("ShellLoader");
        give(host, ModItems.MP133.get(), 1, 4, 19);
        for (int slot = 0; slot < 4; slot++) givePocket(host, ModItems.AMMO_12X70_BUCKSHOT.get(), slot);
        gearTab(host);
        drag(host, cellX(4), cellY(19), SLING_X, SLING_Y);
        toGame(host);
        hold(host, "2");
        host.tick(40);

        // R loads the empty shotgun a shell at a time; a second tap while the first goes in ends
        // the chain after that shell.
        hold(host, "R");
        hold(host, "R");
        host.tick(200);
        ItemStack shotgun = equipped(host, EquipmentSlotType.ON_SLING);
        assertTrue(gun(shotgun).hasChamberRound(shotgun));
        assertEquals(0, gun(shotgun).getMagazineAmmo(shotgun));
    }

    @Test
    void reloadingAPistolInTheRigFromAMagazineInTheRigMovesTheRoundsOnce() throws Exception {
        Host host = StashTestSupport.gearTab("RigReloader");
        drag(host, stashX(0), stashY(9), RIG_BOX_X, RIG_BOX_Y);
        // The starter pistol (turned upright) and a magazine of 17 rounds go into the worn rig.
        GridInventory stash = host.player().getData(ModAttachments.STASH.get()).getStash();
        PlacedItem pistol = stash.getItemAt(6, 16), mag = stash.getItemAt(10, 16);
        M9A3Mag17Item.setRounds(mag.getItem().getStack(), Collections.nCopies(17, "syvilor:9x19_m882"));
        stash.removeItem(pistol);
        stash.removeItem(mag);
        GridInventory rig = worn(host, EquipmentSlotType.TACTICAL_RIG);
        pistol.getItem().rotate();
        rig.placeItem(new PlacedItem(pistol.getItem(), 0, 0));
        rig.placeItem(new PlacedItem(mag.getItem(), 0, 2));
        RigUtils.saveInventory(character(host).getSlot(EquipmentSlotType.TACTICAL_RIG).getItem().getItem().getStack(),
                rig, host.player().registryAccess());
        CharacterSyncUtil.syncSlot(host.player(), character(host), EquipmentSlotType.TACTICAL_RIG);
        StashSync.sendFull(host.player(), host.player().getData(ModAttachments.STASH.get()));
        host.tick(1);

        choose(host, 395, 150, "RELOAD");
        host.tick(60);
        rig = worn(host, EquipmentSlotType.TACTICAL_RIG);
        ItemStack loaded = rig.getItemAt(0, 0).getItem().getStack();
        assertEquals(17, gun(loaded).getMagazineAmmo(loaded) + (gun(loaded).hasChamberRound(loaded) ? 1 : 0));
        // The 17 rounds are in the pistol alone; the empty magazine it held is back in the rig.
        assertEquals(0, rig.getItems().stream().filter(p -> p.getItem().getStack().getItem() instanceof M9A3Mag17Item)
                .mapToInt(p -> M9A3Mag17Item.getAmmo(p.getItem().getStack())).sum());
        assertEquals(2, rig.getItems().size());
    }
}
