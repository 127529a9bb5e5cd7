package syvilor.client;

/**
 * Intensity of the last shot blur (shots fired without eyewear).
 */
public final class EyewearBlurClientData {

    private EyewearBlurClientData() {}

    public static float intensity = 0.0f;

    public static void trigger(float value) {
        intensity = value;
    }
}
