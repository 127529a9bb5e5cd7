package syvilor.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static syvilor.raid.RaidTestSupport.click;
import static syvilor.raid.RaidTestSupport.corpseOf;
import static syvilor.raid.RaidTestSupport.deploy;

import java.nio.file.Files;
import java.nio.file.Path;

import syvilor.client.screen.ExitRaidConfirmScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The pool of raid instances: an instance its last player left is swept and restored (RaidInstanceManager). */
class RaidInstanceManagerTest {

    @Test
    void anInstanceItsLastPlayerLeftIsSweptThenRestoredFromTheMapsTemplate() throws Exception {
        Host host = RaidTestSupport.newCharacter("Sweeper");
        deploy(host, "skadowsky");
        ServerLevel raid = host.player().serverLevel();
        ResourceKey<Level> instance = raid.dimension();
        // The map's template, and a region file the raid wrote into its instance.
        Path world = Path.of("world");
        Path template = DimensionType.getStorageFolder(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("syvilor", "skadowsky")), world).resolve("region/r.0.0.mca");
        Path region = DimensionType.getStorageFolder(instance, world).resolve("region");
        Files.createDirectories(template.getParent());
        Files.writeString(template, "template");
        Files.createDirectories(region);
        Files.writeString(region.resolve("r.7.7.mca"), "raid");
        try {
            Minecraft.getInstance().setScreen(new ExitRaidConfirmScreen(null));
            click(host, "CONFIRM");
            corpseOf(raid, "Sweeper");

            // Two seconds on, the leftovers are swept; the instance is not handed out while it resets.
            host.tick(41);
            assertThrows(AssertionError.class, () -> corpseOf(raid, "Sweeper"));
            assertNotEquals(instance, RaidInstanceManager.getAvailableInstance(host.server(), "skadowsky"));

            // Once its chunks are gone (or after 30 seconds), the template replaces the raid's region files.
            host.tick(600);
            assertFalse(Files.exists(region.resolve("r.7.7.mca")));
            assertEquals("template", Files.readString(region.resolve("r.0.0.mca")));
        } finally {
            Files.deleteIfExists(template);
        }
    }
}
