package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.deploy;
import static syvilor.raid.RaidTestSupport.setOption;

import syvilor.blocks.ModBlocks;
import syvilor.client.ClientAirDropVisuals;
import syvilor.entity.AirDropEntity;
import syvilor.entity.C130Entity;
import syvilor.gui.lootcontainer.LootContainerScreen;
import syvilor.loot.AirDropPoints;
import syvilor.network.raid.ExitRaidPayload;
import syvilor.raid.RaidTestSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Air drops: a plane comes over the raid, drops a crate on one of the map's zones, and the crate holds loot. */
class FlyoverHandlerTest {

    @Test
    void aPlaneDropsACrateOntoADropZoneAndTheCrateOpensWithLoot() throws Exception {
        Host host = RaidTestSupport.newCharacter("Spotter");
        // No scavs in this raid: the plane takes minutes to come.
        String cap = setOption("scavPopCap", "0");
        try {
            deploy(host, "customs");
            ServerLevel raid = host.player().serverLevel();
            // The ground of the map around each drop zone.
            for (BlockPos point : AirDropPoints.forMap("customs")) {
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) raid.setBlock(point.offset(dx, 0, dz), ModBlocks.SCENERY_FILLER.get().defaultBlockState(), 3);
                }
            }

            // The plane comes 3 to 12 minutes into the raid and lets the crate go over a zone.
            boolean plane = false;
            AirDropEntity crate = null;
            for (int i = 0; i < 20 * 60 * 13 && (crate == null || !crate.hasLanded()); i++) {
                host.tick(1);
                for (Entity entity : raid.getAllEntities()) {
                    plane |= entity instanceof C130Entity;
                    if (entity instanceof AirDropEntity drop) crate = drop;
                }
            }
            assertTrue(plane);
            assertTrue(crate.hasLanded());
            BlockPos landed = crate.blockPosition();
            assertTrue(AirDropPoints.forMap("customs").stream().anyMatch(p -> p.getY() + 1 == landed.getY() && p.distSqr(landed) <= 9), landed.toString());
            double y = crate.getY();
            assertTrue(ClientAirDropVisuals.markers().stream().anyMatch(m -> m.landed() && m.y() == y));

            // Up to it, looking at it, F opens it: it holds the loot rolled for it.
            raid.players().get(0).teleportTo(raid, crate.getX() + 2, crate.getY(), crate.getZ(), 90f, 36f);
            host.tick(2);
            host.run("key F");
            host.tick(2);
            assertFalse(crate.getInventory().getItems().isEmpty());
            assertInstanceOf(LootContainerScreen.class, Minecraft.getInstance().screen);
        } finally {
            setOption("scavPopCap", cap);
            PacketDistributor.sendToServer(new ExitRaidPayload());
            RaidTestSupport.settle(host);
        }
    }
}
