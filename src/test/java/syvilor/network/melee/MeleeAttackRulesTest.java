/*
 * Tests the bayonet's strike rules through the full client path. knifeDrawn brings a new USEC into
 * the game, waits until the server reports the scabbard active and then waits out the draw; each
 * test spawns a scav at a set distance ahead with scavAhead, strikes, and compares the scav's
 * health before and after against the bayonet's damage constants. Every test discards its scav in
 * finally. The reach test reuses one sequence of clicks, so its later steps depend on the time and
 * strikes of the earlier ones.
 */
package syvilor.network.melee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static syvilor.network.firearm.FirearmTestSupport.click;
import static syvilor.network.firearm.FirearmTestSupport.hp;
import static syvilor.network.firearm.FirearmTestSupport.newUsec;
import static syvilor.network.firearm.FirearmTestSupport.scavAhead;
import static syvilor.network.firearm.FirearmTestSupport.toGame;

import syvilor.attachments.ModAttachments;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.melee.SixKh5BayonetItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules of bayonet strikes (MeleeAttackPacketHandler, with the client's cooldown before it). */
class MeleeAttackRulesTest {

    /** A new USEC in the game with the bayonet drawn (the scabbard active, and its 18-tick draw over). */
    private static Host knifeDrawn(String name) throws Exception {
        Host host = newUsec(name);
        toGame(host);
        // The active slot changes at a server check, so this polls instead of waiting a fixed
        // number of ticks.
        host.tickUntil(() -> host.player().getData(ModAttachments.CHARACTER.get()).getActiveWeaponSlot() == EquipmentSlotType.SCABBARD);
        // During the bayonet's 18-tick draw a click would not strike, which would break every
        // damage assertion.
        host.tick(18);
        return host;
    }

    @Test
    void aRightClickStabsHarderThanAChop() throws Exception {
        Host host = knifeDrawn("HeavyStabber");
        ScavEntity scav = scavAhead(host, 1.5);
        try {
            float before = hp(scav);
            click(host, "right");
            host.tick(1);
            // A right click deals STAB_DAMAGE rather than CHOP_DAMAGE, as the left-click tests
            // show.
            assertEquals(before - SixKh5BayonetItem.STAB_DAMAGE, hp(scav), 0.01f);
        } finally {
            scav.discard();
        }
    }

    @Test
    void theBladeReachesNoFurtherThanItsLengthAndStrikesWaitTwelveTicks() throws Exception {
        Host host = knifeDrawn("SlowStabber");
        ScavEntity scav = scavAhead(host, 3.5);
        try {
            // Out of reach: the chop cuts air.
            float before = hp(scav);
            click(host, "left");
            assertEquals(before, hp(scav));
            // Discarded so the closer scav below is the only one in the strike's path.
            scav.discard();

            // In reach, but two ticks after the last strike: nothing yet.
            scav = scavAhead(host, 1.5);
            before = hp(scav);
            click(host, "left");
            // The missed chop still started the wait between strikes: this in-reach click does no
            // damage.
            assertEquals(before, hp(scav));
            scav.discard();

            // Twelve ticks after the last strike the next one lands.
            host.tick(9);
            scav = scavAhead(host, 1.5);
            before = hp(scav);
            click(host, "left");
            assertEquals(before - SixKh5BayonetItem.CHOP_DAMAGE, hp(scav), 0.01f);
        } finally {
            scav.discard();
        }
    }

    @Test
    void twoStrikesSentInOneTickHurtOnce() throws Exception {
        Host host = knifeDrawn("FastStabber");
        ScavEntity scav = scavAhead(host, 1.5);
        try {
            float before = hp(scav);
            ServerPlayer player = host.player();
            // Aim comes from the server player's current eye position and look, so both packets
            // trace a line toward the scav ahead.
            Vec3 eye = player.getEyePosition(1f);
            Vec3 look = player.getLookAngle();
            // Sent straight to the server, skipping the client's own cooldown, and both before one
            // tick: the single chop of damage shows the server allows one strike.
            for (int i = 0; i < 2; i++)
                PacketDistributor.sendToServer(new MeleeAttackPacket(false, eye.x, eye.y, eye.z, look.x, look.y, look.z));
            host.tick(1);
            assertEquals(before - SixKh5BayonetItem.CHOP_DAMAGE, hp(scav), 0.01f);
        } finally {
            scav.discard();
        }
    }
}
