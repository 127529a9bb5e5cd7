package syvilor.client;

/**
 * Seconds left on the extraction the player is standing in, as last synced.
 */
public final class ExtractionZoneOverlay {

    private ExtractionZoneOverlay() {}

    public static float clientExtractionTime = 0.0f;
}
