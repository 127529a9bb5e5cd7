/*
 * Checks when a left click with a drawn gun fires and when it does not. Each test drives the
 * client through a Host with key holds, clicks and tick advances, then reads the server's item
 * stack and the player's data. The ammoUsed helper turns "did it fire" into a count: an unchanged
 * count proves no round went off. Each test arms its own player. The test that spawns a scav and
 * places a block removes both in a finally block.
 */
package syvilor.network.firearm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.network.firearm.FirearmTestSupport.armedM9A3;
import static syvilor.network.firearm.FirearmTestSupport.armedMp5;
import static syvilor.network.firearm.FirearmTestSupport.character;
import static syvilor.network.firearm.FirearmTestSupport.click;
import static syvilor.network.firearm.FirearmTestSupport.equipped;
import static syvilor.network.firearm.FirearmTestSupport.gun;
import static syvilor.network.firearm.FirearmTestSupport.hold;
import static syvilor.network.firearm.FirearmTestSupport.hp;
import static syvilor.network.firearm.FirearmTestSupport.scavAhead;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.ModBlocks;
import syvilor.entity.BulletImpactEntity;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.network.character.CharacterSyncUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules a shot rests on (ShootPacketHandler, with the client's trigger checks before it). */
class ShootRulesTest {

    /**
     * Reads the reputation attachment's used-ammo counter, which these tests take as the number of
     * rounds actually fired.
     */
    private static int ammoUsed(Host host) {
        return host.player().getData(ModAttachments.REPUTATION.get()).getAmmoUsed();
    }

    @Test
    void aJammedGunFiresNothingUntilShiftTClearsTheJam() throws Exception {
        Host host = armedM9A3("Jammer");
        // The gun jams, as a shot may make it.
        ItemStack pistol = equipped(host, EquipmentSlotType.HOLSTER);
        // The jam is set straight on the server stack, so syncSlot pushes the holster slot to the
        // client, and one tick lets the sync arrive before the click is tried.
        gun(pistol).jam(pistol);
        CharacterSyncUtil.syncSlot(host.player(), character(host), EquipmentSlotType.HOLSTER);
        host.tick(1);

        click(host, "left");
        host.tick(1);
        // The counter stays 0 and the magazine keeps its 16, so neither a shot nor a feed
        // happened.
        assertEquals(0, ammoUsed(host));
        assertEquals(16, gun(pistol).getMagazineAmmo(pistol));

        // Shift+T clears it after the fix time, cycling the action: the stuck round is ejected.
        hold(host, "T", "LEFT_SHIFT");
        // 14 ticks cover the fix time. Clearing ejects the stuck round and feeds the next, so the
        // magazine drops from 16 to 15 and the chamber is full again.
        host.tick(14);
        assertFalse(gun(pistol).isJammed(pistol));
        assertEquals(15, gun(pistol).getMagazineAmmo(pistol));
        assertTrue(gun(pistol).hasChamberRound(pistol));

        click(host, "left");
        host.tick(1);
        assertEquals(1, ammoUsed(host));
    }

    @Test
    void theLastRoundLocksTheSlideOpenAndAnEmptyGunFiresNothing() throws Exception {
        Host host = armedM9A3("LastRound");
        // Alt+R takes the magazine out; only the chambered round is left.
        hold(host, "R", "LEFT_ALT");
        host.tick(30);
        ItemStack pistol = equipped(host, EquipmentSlotType.HOLSTER);
        assertFalse(gun(pistol).hasMagazineLoaded(pistol));

        click(host, "left");
        host.tick(2);
        // With no magazine, only the chambered round fires. Nothing can feed the chamber after it,
        // so the slide locks back.
        assertEquals(1, ammoUsed(host));
        assertFalse(gun(pistol).hasChamberRound(pistol));
        assertTrue(gun(pistol).isSlideLocked(pistol));

        click(host, "left");
        host.tick(2);
        // A second click on the empty, slide-locked gun leaves the counter at 1.
        assertEquals(1, ammoUsed(host));
    }

    @Test
    void aBlockBetweenStopsTheRoundBeforeTheScav() throws Exception {
        Host host = armedM9A3("WallShooter");
        ScavEntity scav = scavAhead(host, 5);
        // The wall sits 2.5 blocks along the eye ray, halfway to the scav 5 blocks ahead, so the
        // round's path meets it first.
        BlockPos wall = BlockPos.containing(host.player().getEyePosition().add(host.player().getLookAngle().scale(2.5)));
        host.player().serverLevel().setBlockAndUpdate(wall, ModBlocks.STASH_BLOCK.get().defaultBlockState());
        try {
            float before = hp(scav);
            click(host, "left");
            host.tick(2);
            assertEquals(1, ammoUsed(host));
            assertEquals(before, hp(scav));
            // The round struck the block: an impact where it hit, before the scav.
            boolean impact = false;
            for (Entity e : host.player().serverLevel().getAllEntities()) {
                // An impact counts only within 4 blocks (squared distance under 16), which a hit
                // on the wall at 2.5 blocks meets.
                if (e instanceof BulletImpactEntity && e.distanceToSqr(host.player()) < 4 * 4) impact = true;
            }
            assertTrue(impact);
        } finally {
            scav.discard();
            host.player().serverLevel().removeBlock(wall, false);
        }
    }

    @Test
    void anMp5WithoutItsHandguardDoesNotFire() throws Exception {
        // A bare MP5, without the handguard it needs.
        Host host = armedMp5("Bare", new ItemStack(ModItems.MP5.get()));
        ItemStack mp5 = equipped(host, EquipmentSlotType.ON_SLING);
        // The bare stack lacks a required part yet has a round chambered, so the refusal comes
        // from the parts rule alone.
        assertFalse(gun(mp5).hasRequiredParts(mp5));
        assertTrue(gun(mp5).hasChamberRound(mp5));

        click(host, "left");
        host.tick(2);
        assertEquals(0, ammoUsed(host));
        assertEquals(29, gun(mp5).getMagazineAmmo(mp5));
    }
}
