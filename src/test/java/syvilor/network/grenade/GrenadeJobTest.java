package syvilor.network.grenade;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.network.firearm.FirearmTestSupport.character;
import static syvilor.network.firearm.FirearmTestSupport.deployToCustoms;
import static syvilor.network.firearm.FirearmTestSupport.givePocket;
import static syvilor.network.firearm.FirearmTestSupport.hold;
import static syvilor.network.firearm.FirearmTestSupport.hp;
import static syvilor.network.firearm.FirearmTestSupport.leaveRaid;
import static syvilor.network.firearm.FirearmTestSupport.newUsec;
import static syvilor.network.firearm.FirearmTestSupport.scavAhead;

import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.entity.F1GrenadeProjectile;
import syvilor.entity.F1ShrapnelProjectile;
import syvilor.entity.ScavEntity;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/**
 * Job 17: in a raid, G draws the F1 from the pocket, holding the mouse button pulls the pin and
 * cooks it, letting go throws it (GrenadeCookPacket); the fuse left after the cook runs out where
 * it flies and the blast and its fragments wound the scav there.
 */
class GrenadeJobTest {

    /** The entities of that kind in the player's level. */
    private static List<Entity> all(Host host, Class<? extends Entity> type) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : host.player().serverLevel().getAllEntities()) {
            if (type.isInstance(e) && !e.isRemoved()) found.add(e);
        }
        return found;
    }

    @Test
    void aCookedF1IsThrownAndItsBlastAndFragmentsWoundTheScavWhereItBursts() throws Exception {
        Host host = newUsec("Grenadier");
        givePocket(host, ModItems.F1_GRENADE.get(), 0);
        deployToCustoms(host);

        hold(host, "G");
        assertTrue(GrenadeCookClientData.isDrawn());
        // 62 of the 70 fuse ticks are cooked off in the hand.
        host.run("press 427 240");
        host.tick(62);
        assertTrue(GrenadeCookClientData.isArmed());
        // The overhand throw carries it about nine blocks before the rest of the fuse runs out.
        ScavEntity scav = scavAhead(host, 8.5);
        try {
            float before = hp(scav);
            host.run("release 427 240");
            host.tick(2);
            assertNull(character(host).getPocketInventory().getItem(0));
            assertFalse(all(host, F1GrenadeProjectile.class).isEmpty());

            // Cooked, it bursts within ten ticks of the throw, into fragments.
            host.tick(8);
            assertTrue(all(host, F1GrenadeProjectile.class).isEmpty());
            assertFalse(all(host, F1ShrapnelProjectile.class).isEmpty());
            host.tick(10);
            assertTrue(hp(scav) < before, "the scav lost no body-part HP");
        } finally {
            scav.discard();
            leaveRaid(host);
        }
    }
}
