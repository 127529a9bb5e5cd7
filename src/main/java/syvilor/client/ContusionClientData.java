package syvilor.client;

/**
 * Client-side copy of the local player's contusion: ticks remaining, 0 when none.
 */
public final class ContusionClientData {

    private ContusionClientData() {}

    public static int ticks = 0;

    public static void update(int remaining) {
        ticks = remaining;
    }
}
