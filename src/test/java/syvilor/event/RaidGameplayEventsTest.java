/*
 * A character whose dogtag slot has been emptied tries to deploy to Customs from the hub. After 40
 * ticks, the player must still be outside any raid dimension, have no raid timer, and have a chat
 * line that mentions the dogtag.
 */
package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.character;
import static syvilor.raid.RaidTestSupport.chat;
import static syvilor.raid.RaidTestSupport.click;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.raid.RaidTestSupport;

import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Deploying into a raid (RaidGameplayEvents). */
class RaidGameplayEventsTest {

    @Test
    void nobodyDeploysWithoutADogtag() throws Exception {
        Host host = RaidTestSupport.newCharacter("Tagless");
        // The slot is cleared on the server before START RAID is clicked, so the deploy check
        // finds no dogtag.
        character(host.player()).getSlot(EquipmentSlotType.DOGTAG).clear();

        click(host, "ui.syvilor.play.map.customs.name");
        click(host, "ui.syvilor.play.start_raid");
        host.tick(1);
        click(host, "START RAID");
        // Two seconds give a deploy enough time to happen, so all three checks show that it was
        // refused and did not merely lag behind.
        host.tick(40);
        assertFalse(RaidGameplayEvents.isRaidDimension(host.player().level()));
        assertFalse(RaidTimerHandler.hasActiveTimer(host.player().getUUID()));
        assertTrue(chat(host.player()).stream().anyMatch(line -> line.contains("dogtag")));
    }
}
