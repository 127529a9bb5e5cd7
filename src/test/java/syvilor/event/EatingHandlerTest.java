/*
 * Tests timed uses of stash items through the gear tab in the hub. Each test sets a condition on
 * the server player, starts a use with useFromStash, ticks long enough for it to finish, then
 * checks the server data, the client's copy and the item left in the stash. A treatment must match
 * a condition the player has, or it is refused. A click on the item in use stops it with nothing
 * spent, and finished uses draw down uses or replace the stashed item.
 */
package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.event.GameplayTestSupport.gearTab;
import static syvilor.event.GameplayTestSupport.hub;
import static syvilor.event.GameplayTestSupport.stashItem;
import static syvilor.event.GameplayTestSupport.useFromStash;

import syvilor.attachments.ModAttachments;
import syvilor.client.BodyPartsClientData;
import syvilor.client.ContusionClientData;
import syvilor.client.VitalsClientData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.medical.Contusion;
import syvilor.network.medical.SyncBodyPartsPacket;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** EatingHandler and UseItemPacketHandler: timed uses of medicine, food and drink from the stash. */
class EatingHandlerTest {

    @Test
    void eachTreatmentClearsItsOwnConditionAndIsUsedUp() throws Exception {
        Host host = hub("Wounded");
        ServerPlayer player = host.player();
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        data.setBleedLevel(BodyPart.LEFT_ARM, BleedLevel.LIGHT);
        data.setBleedLevel(BodyPart.RIGHT_LEG, BleedLevel.HEAVY);
        data.setFractured(BodyPart.LEFT_LEG, true);
        // The conditions are set directly on the server data, so they are synced so the client's
        // copy starts out matching.
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
        gearTab(host);

        PlacedItem bandage = stashItem(host, "aseptic_bandage");
        useFromStash(host, "aseptic_bandage", "USE");
        host.tick(100);
        assertEquals(BleedLevel.NONE, data.getBleedLevel(BodyPart.LEFT_ARM));
        assertEquals(BleedLevel.HEAVY, data.getBleedLevel(BodyPart.RIGHT_LEG));
        // The bandage's stash entry changes after use, which shows that the bandage was used up.
        assertNotEquals(bandage, stashItem(host, "aseptic_bandage"));

        useFromStash(host, "tourniquet", "USE");
        host.tick(100);
        assertEquals(BleedLevel.NONE, data.getBleedLevel(BodyPart.RIGHT_LEG));
        // The tourniquet stops the heavy bleed but leaves the fracture, so only the splint can
        // clear it.
        assertTrue(data.isFractured(BodyPart.LEFT_LEG));

        useFromStash(host, "splint", "USE");
        // The splint is given 150 ticks, more than the 100 given to the other two treatments.
        host.tick(150);
        assertFalse(data.isFractured(BodyPart.LEFT_LEG));
        assertEquals(BleedLevel.NONE, BodyPartsClientData.getBleedLevel(BodyPart.RIGHT_LEG));
        assertFalse(BodyPartsClientData.isFractured(BodyPart.LEFT_LEG));
    }

    @Test
    void aTreatmentWithNothingToTreatIsRefused() throws Exception {
        Host host = hub("Healthy");
        gearTab(host);
        PlacedItem bandage = stashItem(host, "aseptic_bandage");
        useFromStash(host, "aseptic_bandage", "USE");
        // A healthy player has nothing for a bandage or a first aid kit to treat, so neither use
        // starts.
        assertFalse(EatingHandler.isEating(host.player()));
        useFromStash(host, "car_first_aid_kit", "USE");
        assertFalse(EatingHandler.isEating(host.player()));
        host.tick(100);
        assertEquals(bandage, stashItem(host, "aseptic_bandage"));
        // After 100 ticks the bandage's entry is unchanged and the kit still has 220 uses, the
        // same count the cancel test expects, so nothing was drawn.
        assertEquals(220, EatingHandler.getConsumableUses(stashItem(host, "car_first_aid_kit").getItem().getStack()));
    }

    @Test
    void aClickOnTheItemInUseCancelsItWithNothingSpent() throws Exception {
        Host host = hub("Hesitant");
        ServerPlayer player = host.player();
        // The hurt leaves the kit something to heal. The thorax bleed is cleared so its drain
        // can't change thorax HP while the test waits.
        player.hurt(player.damageSources().generic(), 30f);
        player.getData(ModAttachments.BODY_PARTS).setBleedLevel(BodyPart.THORAX, BleedLevel.NONE);
        gearTab(host);
        PlacedItem kit = stashItem(host, "car_first_aid_kit");
        useFromStash(host, "car_first_aid_kit", "USE");
        assertTrue(EatingHandler.isEating(player));

        // A left click on the kit in use (scrolled so that its row is the second shown).
        host.run("click " + (605 + kit.getGridX() * 30 + 15) + " " + (90 + 30 + 15));
        host.tick(2);
        assertFalse(EatingHandler.isEating(player));
        assertFalse(syvilor.client.eating.ClientEatingState.isEating());
        host.tick(60);
        // Thorax HP still at 50 after 60 ticks shows the cancelled use healed nothing.
        assertEquals(50f, player.getData(ModAttachments.BODY_PARTS).get(BodyPart.THORAX));
        assertEquals(220, EatingHandler.getConsumableUses(stashItem(host, "car_first_aid_kit").getItem().getStack()));
    }

    @Test
    void foodAndDrinkRefillEnergyAndHydration() throws Exception {
        Host host = hub("Hungry");
        ServerPlayer player = host.player();
        player.setData(ModAttachments.ENERGY, 50f);
        player.setData(ModAttachments.HYDRATION, 50f);
        gearTab(host);

        PlacedItem mre = stashItem(host, "mre");
        // USE ALL takes the whole MRE in one timed use, which refills energy from 50 to about 100.
        useFromStash(host, "mre", "USE ALL");
        host.tick(300);
        assertEquals(100f, player.getData(ModAttachments.ENERGY), 1f);
        assertEquals(100f, VitalsClientData.energy, 1f);
        // The MRE's stash entry changes after USE ALL, which shows it was consumed.
        assertNotEquals(mre, stashItem(host, "mre"));

        useFromStash(host, "water_bottle", "USE ALL");
        host.tick(300);
        // Water only has to bring hydration above 90, but the client's value must match the
        // server's within 0.5.
        assertTrue(player.getData(ModAttachments.HYDRATION) > 90f);
        assertEquals(player.getData(ModAttachments.HYDRATION), VitalsClientData.hydration, 0.5f);
    }

    @Test
    void aPainkillerEndsAContusion() throws Exception {
        Host host = hub("Dazed");
        ServerPlayer player = host.player();
        Contusion.apply(player, 400);
        // One tick lets the contusion reach the client before the check.
        host.tick(1);
        assertTrue(ContusionClientData.ticks > 0);
        gearTab(host);
        // Uses are read before the dose, so the end check can expect exactly one fewer.
        int uses = EatingHandler.getConsumableUses(stashItem(host, "analgin").getItem().getStack());

        useFromStash(host, "analgin", "USE");
        host.tick(100);
        // The painkiller sets the contusion to zero and starts a painkiller timer, and both
        // changes show on the client.
        assertEquals(0, player.getData(ModAttachments.CONTUSION_TICKS.get()));
        assertEquals(0, ContusionClientData.ticks);
        assertTrue(player.getData(ModAttachments.PAINKILLER_TICKS.get()) > 0);
        assertTrue(VitalsClientData.painkillerTicks > 0);
        assertEquals(uses - 1, EatingHandler.getConsumableUses(stashItem(host, "analgin").getItem().getStack()));
    }
}
