package syvilor.client.screen.hub;

import syvilor.client.screen.EndedRaidScreen;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.event.RaidGameplayEvents;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Opens the safe-zone hub: at once when the server asks, or, after a raid, as soon as the player
 * is back outside a raid map with no screen open. The ended-raid summary of a raid left, lost or
 * run out opens the same way, once the change of level is over.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public final class SafeZoneHubHandler {

    private SafeZoneHubHandler() {}

    private static boolean pending = false;
    private static boolean endedRaidPending = false;

    /** The server sends the player to the hub (after login or character creation). */
    public static void requestOpenFromServer() {
        pending = false;
        endedRaidPending = false;
        SafeZoneHubScreen.openHome(Minecraft.getInstance());
    }

    /** Opens the hub once the player has left the raid. */
    public static void requestOpen() {
        pending = true;
    }

    /** Opens the ended-raid summary once the player is out of the raid. */
    public static void requestEndedRaid() {
        endedRaidPending = true;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!pending && !endedRaidPending) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null || RaidGameplayEvents.isRaidDimension(mc.player.level())) return;
        if (endedRaidPending) {
            endedRaidPending = false;
            mc.setScreen(new EndedRaidScreen());
            return;
        }
        pending = false;
        SafeZoneHubScreen.openHome(mc);
    }
}
