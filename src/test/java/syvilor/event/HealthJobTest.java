package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.event.GameplayTestSupport.gearTab;
import static syvilor.event.GameplayTestSupport.hub;
import static syvilor.event.GameplayTestSupport.stashItem;
import static syvilor.event.GameplayTestSupport.useFromStash;

import syvilor.attachments.ModAttachments;
import syvilor.client.BodyPartsClientData;
import syvilor.client.eating.ClientEatingState;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 19: a hit takes body-part HP; a medkit used from the stash's context menu heals it over its use time. */
class HealthJobTest {

    @Test
    void aHitCostsBodyPartHpAndAMedkitHealsItOverTime() throws Exception {
        Host host = hub("Patient");
        ServerPlayer player = host.player();
        player.hurt(player.damageSources().generic(), 30f);
        // A hit may start a bleed at random; this one is taken as having started none.
        player.getData(ModAttachments.BODY_PARTS).setBleedLevel(BodyPart.THORAX, BleedLevel.NONE);
        host.tick(1);
        assertEquals(50f, player.getData(ModAttachments.BODY_PARTS).get(BodyPart.THORAX));
        assertEquals(50f, BodyPartsClientData.get(BodyPart.THORAX));

        gearTab(host);
        useFromStash(host, "car_first_aid_kit", "USE");
        assertTrue(EatingHandler.isEating(player));
        assertTrue(ClientEatingState.isEating());
        host.tick(60);
        assertFalse(EatingHandler.isEating(player));
        assertEquals(80f, player.getData(ModAttachments.BODY_PARTS).get(BodyPart.THORAX));
        assertEquals(80f, BodyPartsClientData.get(BodyPart.THORAX));
        // The kit's 220 HP of uses lost the 30 it healed.
        assertEquals(190, EatingHandler.getConsumableUses(stashItem(host, "car_first_aid_kit").getItem().getStack()));
    }
}
