/*
 * Deploys a fresh character into a raid, leaves it through the pause menu's LEAVE RAID and CONFIRM
 * buttons, and checks the result: the player is in the safe zone with no raid timer, the pocket
 * item lies in a corpse in the raid level, the pouch stack is still worn, and the raid-left count
 * and chat message record the exit. It then walks the ended-raid summary back to the hub screen.
 */
package syvilor.network.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.character;
import static syvilor.raid.RaidTestSupport.chat;
import static syvilor.raid.RaidTestSupport.click;
import static syvilor.raid.RaidTestSupport.corpseOf;
import static syvilor.raid.RaidTestSupport.deploy;
import static syvilor.raid.RaidTestSupport.putInPocket;

import syvilor.attachments.ModAttachments;
import syvilor.client.screen.EndedRaidScreen;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.entity.CorpseEntity;
import syvilor.event.RaidGameplayEvents;
import syvilor.event.RaidTimerHandler;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.raid.RaidTestSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Leaving a raid from its confirm screen (ExitRaidPayloadHandler). */
class ExitRaidPayloadHandlerTest {

    @Test
    void leavingTheRaidLeavesTheGearButThePouchInACorpse() throws Exception {
        Host host = RaidTestSupport.newCharacter("Deserter");
        deploy(host, "skadowsky");
        ServerPlayer player = host.player();
        // The raid level is kept before leaving, because the corpse is looked up there after the
        // player has moved to the safe zone.
        ServerLevel raid = player.serverLevel();
        putInPocket(player, 0, new ItemStack(ModItems.VORON_NOTE.get()));
        // The pouch stack is captured before the exit so it can be compared with what is worn
        // afterwards.
        ItemStack pouch = character(player).getSlot(EquipmentSlotType.POUCH).getItem().getItem().getStack();
        // Count before leaving, so the check below expects exactly one more.
        int left = player.getData(ModAttachments.REPUTATION.get()).getRaidLeftCount();

        // Escape pauses; in a raid the pause menu offers to leave it.
        host.run("key ESCAPE");
        click(host, "LEAVE RAID");
        click(host, "CONFIRM");
        host.tick(1);

        assertEquals(RaidGameplayEvents.SAFE_ZONE_KEY, host.player().level().dimension());
        assertFalse(RaidTimerHandler.hasActiveTimer(player.getUUID()));
        assertNull(character(host.player()).getPocketInventory().getItem(0));
        assertEquals(pouch, character(host.player()).getSlot(EquipmentSlotType.POUCH).getItem().getItem().getStack());
        CorpseEntity corpse = corpseOf(raid, "Deserter");
        assertTrue(corpse.getSnapshot().getPocketInventory().getItem(0).getItem().getStack().is(ModItems.VORON_NOTE.get()));
        assertEquals(left + 1, host.player().getData(ModAttachments.REPUTATION.get()).getRaidLeftCount());
        // The chat line carries a formatting code, so the match must include it exactly.
        assertTrue(chat(host.player()).contains("§7[Left] You left the raid"));

        // Home, the ended-raid summary shows; its CLOSE brings the hub back.
        assertInstanceOf(EndedRaidScreen.class, Minecraft.getInstance().screen);
        // The summary has more than one page; NEXT ▸ reaches the one with CLOSE.
        click(host, "NEXT ▸");
        click(host, "CLOSE");
        host.tick(1);
        assertInstanceOf(SafeZoneHubScreen.class, Minecraft.getInstance().screen);
        RaidTestSupport.settle(host);
    }
}
