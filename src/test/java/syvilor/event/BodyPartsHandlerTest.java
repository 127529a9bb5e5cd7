/*
 * Ticks a hub character that has two bleeding arms and poison, then checks the body-part HP lost
 * over time on the server and in the client's copy.
 */
package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.event.GameplayTestSupport.hub;

import syvilor.attachments.ModAttachments;
import syvilor.client.BodyPartsClientData;
import syvilor.client.PoisoningClientData;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** BodyPartsHandler: what runs down body-part HP between hits. */
class BodyPartsHandlerTest {

    @Test
    void bleedingAndPoisoningDrainHpOverTime() throws Exception {
        Host host = hub("Bleeder");
        ServerPlayer player = host.player();
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        data.setBleedLevel(BodyPart.LEFT_ARM, BleedLevel.LIGHT);
        data.setBleedLevel(BodyPart.RIGHT_ARM, BleedLevel.HEAVY);
        // Poison lasting 400 ticks outlasts the 240 ticks run, so the client's poison timer is
        // still above zero at the end.
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 400));

        // 240 ticks: two light-bleed ticks of 1 HP, three heavy ones of 2.5 HP, and a stomach hit each second.
        host.tick(240);
        // The arms start at 60. The left arm loses 2 × 1 to reach 58, and the right arm loses 3 ×
        // 2.5 = 7.5 to reach 52.5.
        assertEquals(58f, data.get(BodyPart.LEFT_ARM));
        assertEquals(52.5f, data.get(BodyPart.RIGHT_ARM));
        // 240 ticks is 12 seconds at 20 ticks a second. That makes 12 stomach hits of 70/30 ≈ 2.33
        // each, taking 70 down to 42.
        assertEquals(70f - 12 * 70f / 30f, data.get(BodyPart.STOMACH), 0.01f);
        // The client's copy holds the same reduced value, so the loss was synced.
        assertEquals(52.5f, BodyPartsClientData.get(BodyPart.RIGHT_ARM));
        assertTrue(PoisoningClientData.ticks > 0);
    }
}
