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
import syvilor.skill.Skill;

import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 16: a left click with the bayonet (the scabbard, a new character's active slot) chops what is in reach. */
class MeleeAttackJobTest {

    @Test
    void aClickChopsTheScavInReach() throws Exception {
        Host host = newUsec("Stabber");
        toGame(host);
        // The scabbard becomes the active slot at the server's next check; the bayonet's draw, which the
        // frame's hand renderer then starts, takes 18 ticks, during which it cannot strike.
        host.tickUntil(() -> host.player().getData(ModAttachments.CHARACTER.get()).getActiveWeaponSlot() == EquipmentSlotType.SCABBARD);
        host.tick(18);
        ScavEntity scav = scavAhead(host, 1.5);
        try {
            float before = hp(scav);
            click(host, "left");
            host.tick(1);
            assertEquals(before - SixKh5BayonetItem.CHOP_DAMAGE, hp(scav), 0.01f);
            assertEquals(1, host.player().getData(ModAttachments.SKILLS.get()).getXp(Skill.MELEE));
        } finally {
            scav.discard();
        }
    }
}
