package syvilor.network.firearm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.network.firearm.FirearmTestSupport.armedM9A3;
import static syvilor.network.firearm.FirearmTestSupport.click;
import static syvilor.network.firearm.FirearmTestSupport.equipped;
import static syvilor.network.firearm.FirearmTestSupport.gun;
import static syvilor.network.firearm.FirearmTestSupport.hp;
import static syvilor.network.firearm.FirearmTestSupport.scavAhead;

import syvilor.attachments.ModAttachments;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.firearm.WeaponHeat;
import syvilor.skill.Skill;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 13: a left click with a drawn gun fires it at what stands in front (ShootPacket). */
class ShootJobTest {

    @Test
    void aClickShootsTheScavInFrontAndTheGunFeedsHeatsAndWears() throws Exception {
        Host host = armedM9A3("Shooter");
        ScavEntity scav = scavAhead(host, 4);
        try {
            float before = hp(scav);
            click(host, "left");
            host.tick(2);

            // The round hit a body part of the scav, and the shooter's HUD shows the damage there.
            assertTrue(hp(scav) < before, "the scav lost no body-part HP");
            List<String> hud = host.screenText();
            assertTrue(hud.stream().anyMatch(l -> l.matches("\\s*\\d+,\\d+  \\d+ (HEAD|THORAX|STOMACH|(LEFT|RIGHT)_(ARM|LEG))")), hud.toString());
            // The next round was fed from the magazine into the chamber.
            ItemStack pistol = equipped(host, EquipmentSlotType.HOLSTER);
            assertEquals(15, gun(pistol).getMagazineAmmo(pistol));
            assertTrue(gun(pistol).hasChamberRound(pistol));
            // The barrel warmed and the gun wore.
            assertEquals(4, WeaponHeat.get(pistol));
            assertTrue(gun(pistol).getWeaponDurability(pistol) < 1.0f);
            // Maintenance XP for the shot, and the round counted as used.
            assertEquals(1, host.player().getData(ModAttachments.SKILLS.get()).getXp(Skill.WEAPON_MAINTENANCE));
            assertEquals(1, host.player().getData(ModAttachments.REPUTATION.get()).getAmmoUsed());
        } finally {
            scav.discard();
        }
    }
}
