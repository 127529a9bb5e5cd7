package syvilor.client.eating;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * The local player's timed use (eating, drinking, healing) as synced by the server: ticks left
 * and total, the action label, and where the used item sits (source name plus grid cell or
 * pocket slot). Remote players only carry whether they are using something and its label.
 */
public final class ClientEatingState {

    private ClientEatingState() {}

    private static int ticksRemaining = 0;
    private static int totalTicks = 0;
    private static String label = "";
    private static String source = "";
    private static int gridX = -1;
    private static int gridY = -1;
    private static int pocketSlot = -1;

    /** Labels of remote players that are using an item, by uuid. */
    private static final Map<UUID, String> REMOTE = new HashMap<>();

    public static void update(int remaining, int total, String newLabel, String newSource,
                              int newGridX, int newGridY, int newPocketSlot) {
        ticksRemaining = remaining;
        totalTicks = total;
        label = newLabel;
        source = newSource;
        gridX = newGridX;
        gridY = newGridY;
        pocketSlot = newPocketSlot;
    }

    /** Updates only the timer; (0, 0) ends the use locally. */
    public static void update(int remaining, int total) {
        ticksRemaining = remaining;
        totalTicks = total;
    }

    public static void setRemote(UUID uuid, boolean eating, String remoteLabel) {
        if (eating) REMOTE.put(uuid, remoteLabel);
        else REMOTE.remove(uuid);
    }

    public static boolean isEating() {
        return ticksRemaining > 0;
    }

    /** Share of the use already done, 0..1. */
    public static float getProgress() {
        if (totalTicks <= 0) return 0.0f;
        return 1.0f - (float) ticksRemaining / totalTicks;
    }

    /** Whether the item at this place is the one being used. */
    public static boolean isActiveItem(String itemSource, int itemGridX, int itemGridY, int itemPocketSlot) {
        return isEating() && source.equals(itemSource)
                && gridX == itemGridX && gridY == itemGridY && pocketSlot == itemPocketSlot;
    }

    public static boolean isEatingFor(Player player) {
        if (player == null) return false;
        if (isLocal(player)) return isEating();
        return REMOTE.containsKey(player.getUUID());
    }

    public static String getLabelFor(Player player) {
        if (player == null) return "";
        if (isLocal(player)) return label;
        return REMOTE.getOrDefault(player.getUUID(), "");
    }

    private static boolean isLocal(Player player) {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.getUUID().equals(player.getUUID());
    }
}
