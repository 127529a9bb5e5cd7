package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.character;
import static syvilor.raid.RaidTestSupport.click;
import static syvilor.raid.RaidTestSupport.deploy;
import static syvilor.raid.RaidTestSupport.extraction;
import static syvilor.raid.RaidTestSupport.setOption;

import syvilor.attachments.ModAttachments;
import syvilor.client.ExtractionClientData;
import syvilor.client.screen.EndedRaidScreen;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.raid.ExtractionPoint;
import syvilor.raid.ExtractionRequirement;
import syvilor.raid.RaidTestSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 21: a raid from the hub's START RAID to the extraction and the ended-raid screen. */
class RaidJobTest {

    private String scavCap;

    /** No scavs come into this raid (they would shoot the player), and it is on Customs, where Killa never is. */
    @BeforeEach
    void noScavs() {
        scavCap = setOption("scavPopCap", "0");
    }

    @AfterEach
    void scavsAgain() {
        setOption("scavPopCap", scavCap);
    }

    @Test
    void deployCountDownExtractAndSeeTheEndedRaid() throws Exception {
        Host host = RaidTestSupport.newCharacter("Raider");
        deploy(host, "customs");
        ServerPlayer player = host.player();
        assertTrue(player.level().dimension().location().getPath().startsWith("customs_"), player.level().dimension().toString());
        assertEquals(player.level().dimension(), Minecraft.getInstance().level.dimension());
        assertNull(Minecraft.getInstance().screen);

        // The raid timer counts down a second each 20 ticks, on the server and on the client.
        int start = RaidTimerHandler.getRaidTimeForPlayer(player.getUUID());
        host.tick(40);
        int left = RaidTimerHandler.getRaidTimeForPlayer(player.getUUID());
        assertEquals(start - 2, left);
        assertEquals(left, ExtractionClientData.raidTimeRemaining);

        // Standing in an open extraction point for its time takes the player home with the gear.
        ItemStack pouch = character(player).getSlot(EquipmentSlotType.POUCH).getItem().getItem().getStack();
        int raids = player.getData(ModAttachments.REPUTATION.get()).getRaidCount();
        ExtractionPoint exit = extraction(player, ExtractionRequirement.NONE);
        // From 20 blocks east of the point, facing south: a quarter turn to the right (300 GUI points) faces it, and
        // W walks the player into it.
        player.teleportTo(player.serverLevel(), exit.getPosition().getX() + 20.5, exit.getPosition().getY(), exit.getPosition().getZ() + 0.5, 0, 0);
        host.tick(1);
        host.run("drag 480 270");
        host.run("drag 780 270");
        host.run("key W down");
        host.tick(93);
        host.run("key W up");
        host.tick((int) (exit.getExtractTime() * 20) + 2);
        assertEquals(RaidGameplayEvents.SAFE_ZONE_KEY, host.player().level().dimension());
        assertEquals(pouch, character(host.player()).getSlot(EquipmentSlotType.POUCH).getItem().getItem().getStack());
        assertTrue(pouch.getOrDefault(ModDataComponents.IN_RAID.get(), false));
        assertEquals(raids + 1, host.player().getData(ModAttachments.REPUTATION.get()).getRaidCount());
        assertInstanceOf(EndedRaidScreen.class, Minecraft.getInstance().screen);

        // NEXT shows the kill list; CLOSE goes back to the hub.
        click(host, "NEXT ▸");
        click(host, "CLOSE");
        host.tick(1);
        assertInstanceOf(SafeZoneHubScreen.class, Minecraft.getInstance().screen);
        RaidTestSupport.settle(host);
    }
}
