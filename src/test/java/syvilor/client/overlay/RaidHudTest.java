/*
 * Drives a client into a raid and checks the HUD by reading the texts the frame reports as drawn,
 * each with its screen point. One player starts a raid from the hub and then takes several steps
 * in order: the compass, the extraction list, a magazine check, a crate search, a shot at a scav
 * and a rejoin. The finally block takes the player back out. A second test teleports a player
 * holding a rifle with no magazine straight into a raid level and checks the magazine message.
 */
package syvilor.client.overlay;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.client.screen.HubTestSupport.click;
import static syvilor.client.screen.HubTestSupport.hub;

import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import syvilor.blocks.ModBlocks;
import syvilor.client.ExtractionClientData;
import syvilor.client.screen.ExitRaidConfirmScreen;
import syvilor.client.screen.HubTestSupport;
import syvilor.entity.ModEntities;
import syvilor.entity.ScavEntity;
import syvilor.event.RaidGameplayEvents;
import syvilor.gui.lootcontainer.LootContainerScreen;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;
import syvilor.loot.ContainerLootGenerator;
import syvilor.raid.RaidInstanceManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 36: the raid HUD, as the frame draws it while the player is in a raid. */
class RaidHudTest {

    /**
     * Each drawn line is indented and holds a point and a text separated by two spaces. For
     * example, "  120,8  S" trims to "120,8  S" and splits into "120,8" and "S". The regex must
     * then match the whole text, not just a part of it.
     */
    private static boolean drawn(List<String> lines, String regex) {
        return lines.stream().anyMatch(line -> line.startsWith("  ") && line.trim().split("  ", 2)[1].matches(regex));
    }

    @Test
    void compassExtractionsCheckMagSearchDamageAndRejoinShowInARaid() throws Exception {
        Host host = hub("Hud36", 0);
        // A seeded Random makes the rolled loot rifle the same on every run.
        HubTestSupport.holdWeapon(host, ContainerLootGenerator.createLootWeapon(ModItems.AK74.get(), new Random(1)));
        // Waits until the server reports a free instance of this map before starting the raid.
        host.tickUntil(() -> RaidInstanceManager.getAvailableInstance(host.server(), "skadowsky") != null);
        // The first click opens the deployment view, and the second confirms the start one tick
        // later.
        click(host, "ui.syvilor.play.start_raid");
        host.tick(1);
        click(host, "START RAID");
        // The raid has begun only when the screen has closed and the player's level is a raid
        // dimension.
        host.tickUntil(() -> Minecraft.getInstance().screen == null && RaidGameplayEvents.isRaidDimension(host.player().level()));
        try {
            // The compass strip, facing south; O lists the extraction points.
            assertTrue(drawn(host.screenText(), "S"));
            host.run("key O");
            host.tick(1);
            List<String> hud = host.screenText();
            assertFalse(ExtractionClientData.EXTRACTIONS.isEmpty());
            for (String extraction : ExtractionClientData.EXTRACTIONS) {
                // Only the text before the first pipe of each entry is expected to be drawn. It is
                // quoted so that regex characters in a name match literally.
                assertTrue(drawn(hud, Pattern.quote(extraction.split("\\|")[0].trim())), extraction);
            }

            // Alt+T checks the magazine of the rifle in hand.
            host.run("key LEFT_ALT down");
            host.run("key T down");
            host.tick(1);
            host.run("key T up");
            host.run("key LEFT_ALT up");
            // The message is drawn as its untranslated key, with the level's name as the suffix.
            assertTrue(drawn(host.screenText(), "hud\\.syvilor\\.mag_level\\..+"));

            // Searching a crate's cell shows its progress, beneath the crate's screen.
            ServerPlayer player = host.player();
            ServerLevel raid = player.serverLevel();
            BlockPos feet = player.blockPosition();
            // The crate goes one block south of the player's feet. Yaw 0 faces south and pitch 60
            // looks down, so the player then looks at the crate.
            raid.setBlockAndUpdate(feet.offset(0, 0, 1), ModBlocks.SUPPLY_CRATE.get().defaultBlockState());
            player.teleportTo(raid, feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, 0f, 60f);
            host.tick(2);
            host.run("key F");
            host.tickUntil(() -> Minecraft.getInstance().screen instanceof LootContainerScreen);
            // Clicks a fixed screen point on the crate's grid, so any change to this screen's
            // layout moves the target.
            host.run("click 620 41");
            host.tick(2);
            // The progress is read from the HUD text, which is drawn beneath the open crate
            // screen.
            assertTrue(drawn(host.hudText(), "Searching\\.\\.\\. .+s"));
            host.run("key ESCAPE");

            // A hit on a scav ahead shows its damage and body part.
            player.teleportTo(raid, feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, 0f, 0f);
            ScavEntity scav = ModEntities.SCAV.get().create(raid);
            // The scav stands four blocks south of the player with yaw 180, so it faces back
            // toward the player.
            scav.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 4.5, 180f, 0f);
            raid.addFreshEntity(scav);
            host.tick(80);
            // The press and release are a tick apart, at a fixed screen point, to fire the held
            // rifle.
            host.run("press 427 240");
            host.tick(1);
            host.run("release 427 240");
            host.tick(1);
            // Expects digits, a space, then an upper-case name with underscores, such as a body
            // part.
            assertTrue(drawn(host.screenText(), "\\d+ [A-Z_]+"));

            // Back after a disconnect: the rejoin notice.
            host.rejoin();
            host.tick(1);
            assertTrue(drawn(host.screenText(), "Back in the raid"));
        } finally {
            // Opens the exit confirmation directly rather than through a key, then confirms it.
            // This leaves the raid even when an assertion above has failed.
            Minecraft.getInstance().setScreen(new ExitRaidConfirmScreen(null));
            click(host, "CONFIRM");
            host.tick(1);
        }
    }

    @Test
    void checkingARifleWithNoMagazineSaysThereIsNone() throws Exception {
        Host host = hub("Empty36", 0);
        ItemStack rifle = new ItemStack(ModItems.AK74.get());
        ((FirearmItem) rifle.getItem()).setMagazineLoaded(rifle, false);   // its magazine taken out
        HubTestSupport.holdWeapon(host, rifle);
        ServerPlayer player = host.player();
        try {
            // Into a raid map: the hub closes as the level changes.
            player.teleportTo(host.server().getLevel(ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("syvilor", "customs_3"))), 40.5, 65, 40.5, 0f, 0f);
            host.tick(1);
            host.run("key LEFT_ALT down");
            host.run("key T down");
            host.tick(1);
            host.run("key T up");
            host.run("key LEFT_ALT up");
            // The no_magazine suffix is the message for a weapon without a magazine, drawn as its
            // untranslated key.
            assertTrue(drawn(host.screenText(), "hud\\.syvilor\\.mag_level\\.no_magazine"));
            // The check runs its 70 ticks out: the client's hands are busy until then, for the next test's player too.
            host.tick(70);
        } finally {
            // Returns the player to the overworld even on failure, so the player is not left
            // inside the raid level.
            player.teleportTo(host.server().overworld(), 0.5, 0, 0.5, 0f, 0f);
        }
    }
}
