package syvilor.client.weapon;

/**
 * Progress of a corpse magazine load, for the overlay on the magazine's cell: the magazine's
 * render place (source, grid cell, pocket slot) and elapsed out of total client ticks.
 */
public final class CorpseMagLoadingClientData {

    private CorpseMagLoadingClientData() {}

    private static int totalTicks = 0;
    private static int elapsedTicks = 0;
    private static String source = "";
    private static int gridX, gridY, pocketSlot;

    public static void start(int total, String magSource, int magGridX, int magGridY, int magPocketSlot) {
        totalTicks = total;
        elapsedTicks = 0;
        source = magSource;
        gridX = magGridX;
        gridY = magGridY;
        pocketSlot = magPocketSlot;
    }

    public static void tick() {
        if (isActive()) elapsedTicks++;
    }

    public static boolean isActive() {
        return totalTicks > 0 && elapsedTicks < totalTicks;
    }

    public static float getProgress() {
        return totalTicks > 0 ? (float) elapsedTicks / totalTicks : 0f;
    }

    public static boolean isActiveMag(String magSource, int magGridX, int magGridY, int magPocketSlot) {
        return isActive() && source.equals(magSource)
                && gridX == magGridX && gridY == magGridY && pocketSlot == magPocketSlot;
    }
}
