package syvilor.client;

/**
 * Client tick counter that animation stamps and ages are measured in. ClientFirearmHandler
 * advances it once per client tick.
 */
public final class ClientAnimClock {

    private ClientAnimClock() {}

    public static long tick = 0L;

    public static void advance() {
        tick++;
    }
}
