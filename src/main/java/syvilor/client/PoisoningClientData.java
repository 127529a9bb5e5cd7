package syvilor.client;

/**
 * Client-side copy of the local player's poisoning: ticks remaining, 0 when none.
 */
public final class PoisoningClientData {

    private PoisoningClientData() {}

    public static int ticks = 0;

    public static void update(int remaining) {
        ticks = remaining;
    }
}
