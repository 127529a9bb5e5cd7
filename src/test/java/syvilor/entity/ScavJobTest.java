package syvilor.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.deploy;
import static syvilor.raid.RaidTestSupport.setOption;
import static syvilor.raid.RaidTestSupport.setScavAiOption;

import java.util.ArrayList;
import java.util.List;

import syvilor.attachments.ModAttachments;
import syvilor.medical.BodyPartHpData;
import syvilor.network.raid.ExitRaidPayload;
import syvilor.raid.RaidTestSupport;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 23: scavs and Killa spawn with the raid and fight the player. */
class ScavJobTest {

    @Test
    void scavsAndKillaSpawnInTheRaidAndAScavShootsThePlayer() throws Exception {
        Host host = RaidTestSupport.newCharacter("Intruder");
        // One scav at a time, and scavs that fire rather than throw: a second scav by the player, or a grenade
        // that misses, would decide the fight instead of the scav's shots.
        String cap = setOption("scavPopCap", "1");
        String grenades = setScavAiOption("grenade.throwChance", "0");
        try {
            deploy(host, "skadowsky");
            ServerPlayer player = host.player();
            ServerLevel raid = player.serverLevel();
            // The spawn round comes each second instead of each 12 for this raid.
            String old = setOption("scavSpawnIntervalSeconds", "1");
            try {
                host.tick(21);
            } finally {
                setOption("scavSpawnIntervalSeconds", old);
            }
            List<ScavEntity> scavs = scavs(raid);
            assertEquals(1, scavs.stream().filter(ScavEntity::isBoss).count());
            ScavEntity scav = scavs.stream().filter(s -> !s.isBoss()).findFirst().orElseThrow();
            // Killa goes (her fire is ScavEntityTest's): near the scav, she would kill the player before it takes aim.
            scavs.stream().filter(ScavEntity::isBoss).forEach(ScavEntity::discard);

            // Walking up to a scav: it takes the player as its target and, after its warning, fires.
            player.teleportTo(scav.getX() + 12, scav.getY(), scav.getZ());
            BodyPartHpData body = player.getData(ModAttachments.BODY_PARTS.get());
            float full = body.totalMaxHp();
            for (int i = 0; i < 40 && scav.getTarget() == null; i++) host.tick(1);
            assertEquals(player, scav.getTarget());
            for (int i = 0; i < 400 && player.isAlive() && body.totalHp() >= full; i++) host.tick(1);
            assertTrue(!player.isAlive() || body.totalHp() < full);
        } finally {
            setOption("scavPopCap", cap);
            setScavAiOption("grenade.throwChance", grenades);
            PacketDistributor.sendToServer(new ExitRaidPayload());
            RaidTestSupport.settle(host);
        }
    }

    static List<ScavEntity> scavs(ServerLevel level) {
        List<ScavEntity> scavs = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof ScavEntity scav) scavs.add(scav);
        }
        return scavs;
    }
}
