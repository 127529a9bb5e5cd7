package syvilor.client;

/**
 * Intensity of the last incoming-hit HUD effect.
 */
public final class HitHudEffectClientData {

    private HitHudEffectClientData() {}

    public static float intensity = 0.0f;

    public static void trigger(float value) {
        intensity = value;
    }
}
