/*
 * Checks the G key's grenade rules with an F1 in pocket slot 0. One test shows that G outside a
 * raid draws nothing. The other shows that G pressed again stows the drawn grenade, so a later
 * press and release throws nothing.
 */
package syvilor.network.grenade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.network.firearm.FirearmTestSupport.character;
import static syvilor.network.firearm.FirearmTestSupport.deployToCustoms;
import static syvilor.network.firearm.FirearmTestSupport.givePocket;
import static syvilor.network.firearm.FirearmTestSupport.hold;
import static syvilor.network.firearm.FirearmTestSupport.leaveRaid;
import static syvilor.network.firearm.FirearmTestSupport.newUsec;
import static syvilor.network.firearm.FirearmTestSupport.toGame;

import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.entity.F1GrenadeProjectile;
import syvilor.items.ModItems;

import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules of drawing and putting away a grenade (KeyInputHandler, GrenadeCookingHandler). */
class GrenadeRulesTest {

    @Test
    void gDrawsNoGrenadeOutsideARaid() throws Exception {
        Host host = newUsec("SafePocketer");
        givePocket(host, ModItems.F1_GRENADE.get(), 0);
        // toGame puts the player in the game without deploying to a raid, unlike the other test.
        toGame(host);
        hold(host, "G");
        assertFalse(GrenadeCookClientData.isDrawn());
    }

    @Test
    void gAgainPutsTheDrawnGrenadeAwayUnthrown() throws Exception {
        Host host = newUsec("Pocketer");
        givePocket(host, ModItems.F1_GRENADE.get(), 0);
        deployToCustoms(host);
        hold(host, "G");
        assertTrue(GrenadeCookClientData.isDrawn());

        // G again puts it away: it stays in the pocket, and a click after that throws nothing.
        hold(host, "G");
        assertFalse(GrenadeCookClientData.isDrawn());
        // This press, 30-tick hold and release at 427,240 is the gesture that cooks and throws a
        // drawn grenade.
        host.run("press 427 240");
        host.tick(30);
        host.run("release 427 240");
        host.tick(2);
        // The F1 must still be in pocket slot 0.
        assertEquals(ModItems.F1_GRENADE.get(), character(host).getPocketInventory().getItem(0).getItem().getStack().getItem());
        // Scans every entity in the player's level, so a thrown F1 would fail the test.
        for (Entity e : host.player().serverLevel().getAllEntities()) assertFalse(e instanceof F1GrenadeProjectile);
        leaveRaid(host);
    }
}
