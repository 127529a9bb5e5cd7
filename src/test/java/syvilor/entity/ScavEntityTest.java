/*
 * Runs scavs and Killa through real ticks of a deployed raid and checks what they do by
 * themselves. raidWithScavs speeds up spawn rounds just long enough to populate a raid, and scav
 * picks one spawned entity by its boss flag. The pocket tests lower scavPopCap to zero and use
 * Customs, so only the scav they place themselves acts. Each test restores the options it changed,
 * leaves the raid and settles the host in a finally block, so the next test starts out of raid
 * with the usual settings.
 */
package syvilor.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.deploy;
import static syvilor.raid.RaidTestSupport.setOption;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.ModBlocks;
import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;
import syvilor.loot.LootWorld;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.network.raid.ExitRaidPayload;
import syvilor.raid.RaidTestSupport;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** What scavs and Killa do on their own (ScavEntity and its goals, KillaEntity). */
class ScavEntityTest {

    /** Deploys to Skadowsky and lets the raid's spawn rounds bring Killa (and scavs, up to the scav cap). */
    static ServerLevel raidWithScavs(Host host) {
        deploy(host, "skadowsky");
        // setOption returns the previous value. The finally block puts it back even if ticking
        // throws.
        String old = setOption("scavSpawnIntervalSeconds", "1");
        try {
            // With spawn rounds each second, 61 ticks (about three seconds at 20 ticks a second)
            // allow several rounds.
            host.tick(61);
        } finally {
            setOption("scavSpawnIntervalSeconds", old);
        }
        return host.player().serverLevel();
    }

    static ScavEntity scav(ServerLevel level, boolean boss) {
        // Takes the first scav whose isBoss matches. If there is none, orElseThrow fails the test
        // rather than returning null.
        return ScavJobTest.scavs(level).stream().filter(s -> s.isBoss() == boss).findFirst().orElseThrow();
    }

    @Test
    void anIdleScavPicksUpAMedkitAtItsFeetAndHealsWithItWhenHurt() throws Exception {
        Host host = RaidTestSupport.newCharacter("Medic");
        // No scavs of the raid's own in this one, and Customs, where Killa never is: only the scav placed here.
        String cap = setOption("scavPopCap", "0");
        try {
            deploy(host, "customs");
            ServerLevel raid = host.player().serverLevel();
            // A scav with empty pockets, out of sight of the player (100 blocks), standing on the ground.
            ScavEntity scav = ModEntities.SCAV.get().create(raid);
            // The 130.5-block x offset keeps the scav far from the player. The extra 0.5 on x and
            // z centres it on a block.
            scav.moveTo(host.player().getX() + 130.5, host.player().getY(), host.player().getZ() + 0.5, 0, 0);
            raid.addFreshEntity(scav);
            // A block is placed under the scav's feet so it stands on solid ground. Flag 3 updates
            // neighbours and sends the change to clients.
            raid.setBlock(scav.blockPosition().below(), ModBlocks.SCENERY_FILLER.get().defaultBlockState(), 3);
            // The medkit is spawned at the scav's exact position, so the scav can pick it up
            // without moving.
            ItemEntity medkit = new ItemEntity(raid, scav.getX(), scav.getY(), scav.getZ(), new ItemStack(ModItems.AI2.get()));
            raid.addFreshEntity(medkit);
            // The loop waits up to 100 ticks and stops as soon as the medkit entity is gone. The
            // asserts then check that the scav picked it up.
            for (int i = 0; i < 100 && medkit.isAlive(); i++) host.tick(1);
            assertFalse(medkit.isAlive());
            assertTrue(scav.hasMedkit());

            // The damage is 80% of max health. For example, with a max of 100 the scav drops to
            // about 20, leaving room to check a gain of more than 10.
            scav.applyBodyPartDamage(BodyPart.THORAX, scav.getMaxHealth() * 0.8f);
            float hurt = scav.getHealth();
            host.tick(110);
            // Health must rise by more than 10 within 110 ticks. The message shows both values if
            // it does not.
            assertTrue(scav.getHealth() > hurt + 10, scav.getHealth() + " after " + hurt);
        } finally {
            setOption("scavPopCap", cap);
            PacketDistributor.sendToServer(new ExitRaidPayload());
            RaidTestSupport.settle(host);
        }
    }

    @Test
    void aScavThatTakesItsLastPillFromAPocketEmptiesThatPocketOnly() throws Exception {
        Host host = RaidTestSupport.newCharacter("Pillbox");
        String cap = setOption("scavPopCap", "0");
        try {
            deploy(host, "customs");
            ServerLevel raid = host.player().serverLevel();
            // Out of sight of the player, a bandage in the first pocket and a pack of analgin with one use left in the second.
            ScavEntity scav = ModEntities.SCAV.get().create(raid);
            scav.moveTo(host.player().getX() + 130.5, host.player().getY(), host.player().getZ() + 0.5, 0, 0);
            raid.addFreshEntity(scav);
            raid.setBlock(scav.blockPosition().below(), ModBlocks.SCENERY_FILLER.get().defaultBlockState(), 3);
            ItemStack pills = new ItemStack(ModItems.ANALGIN.get());
            // MEDICAL_USES set to 1 means one dose empties the pack.
            pills.set(ModDataComponents.MEDICAL_USES.get(), 1);
            scav.getPockets().setItem(0, LootWorld.placed(new ItemStack(ModItems.BANDAGE.get())));
            scav.getPockets().setItem(1, LootWorld.placed(pills));

            scav.applyBodyPartDamage(BodyPart.THORAX, scav.getMaxHealth() * 0.8f);
            // The loop ticks up to 200 times and stops once pocket 1 is empty.
            for (int i = 0; i < 200 && scav.getPockets().getItem(1) != null; i++) host.tick(1);
            assertNull(scav.getPockets().getItem(1));
            // The bandage still in pocket 0 shows that using the last pill cleared only the pills'
            // slot.
            assertTrue(scav.getPockets().getItem(0).getItem().getStack().is(ModItems.BANDAGE.get()));
        } finally {
            setOption("scavPopCap", cap);
            PacketDistributor.sendToServer(new ExitRaidPayload());
            RaidTestSupport.settle(host);
        }
    }

    @Test
    void aScavAloneWithThePlayerWarnsBeforeFiringWhileKillaFiresAtOnce() throws Exception {
        Host host = RaidTestSupport.newCharacter("Wanderer");
        // No scavs of the raid's own, only Killa: one by her would shoot the player before she takes aim.
        String cap = setOption("scavPopCap", "0");
        try {
            ServerLevel raid = raidWithScavs(host);
            ServerPlayer player = host.player();
            BodyPartHpData body = player.getData(ModAttachments.BODY_PARTS.get());
            // The player's total max HP is recorded so any later hit shows up as totalHp falling
            // below it.
            float full = body.totalMaxHp();

            // A scav 12 blocks from the player, alone with it.
            ScavEntity scav = ModEntities.SCAV.get().create(raid);
            // The scav is placed 12 blocks along x from the player, with a yaw of 90.
            scav.moveTo(player.getX() + 12, player.getY(), player.getZ(), 90, 0);
            raid.addFreshEntity(scav);
            for (int i = 0; i < 40 && scav.getTarget() == null; i++) host.tick(1);
            // Two more ticks after the scav finds its target give it time to act. Holding fire
            // with the player's HP still full shows it is warning and not shooting.
            host.tick(2);
            assertEquals(player, scav.getTarget());
            assertTrue(scav.isHoldingFire());
            assertEquals(full, body.totalHp());

            ScavEntity killa = scav(raid, true);
            // The player is moved 12 blocks from Killa, the same distance as the scav, so only who
            // does the firing differs.
            player.teleportTo(killa.getX() + 12, killa.getY(), killa.getZ());
            for (int i = 0; i < 40 && killa.getTarget() == null; i++) host.tick(1);
            assertEquals(player, killa.getTarget());
            assertFalse(killa.isHoldingFire());
            // The loop ticks up to 100 times and stops once the player is dead or has lost HP.
            // Either result counts as Killa having fired.
            for (int i = 0; i < 100 && player.isAlive() && body.totalHp() >= full; i++) host.tick(1);
            assertTrue(!player.isAlive() || body.totalHp() < full);
        } finally {
            setOption("scavPopCap", cap);
            PacketDistributor.sendToServer(new ExitRaidPayload());
            RaidTestSupport.settle(host);
        }
    }
}
