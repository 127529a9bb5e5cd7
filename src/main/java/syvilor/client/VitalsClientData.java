package syvilor.client;

/**
 * Client-side cache of the player's vitals.
 */
public class VitalsClientData {
    /**
     * Start values are full energy and hydration, normal temperature, and no radiation or
     * toxicity.
     */
    public static float energy = 100f;
    public static float hydration = 100f;
    /** Temperature in °C. */
    public static float temperature = 36.6f;
    public static float radiation = 0f;
    public static float toxicity = 0f;

    /** Painkiller effect ticks (0 = no effect). */
    public static int painkillerTicks = 0;
    /** Tremor ticks (0 = no tremor). */
    public static int tremorTicks = 0;
}
