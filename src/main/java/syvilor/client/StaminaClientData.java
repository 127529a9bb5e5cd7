package syvilor.client;

/**
 * Client-side copy of the player's stamina and arm stamina. Values arrive from the server;
 * tick() keeps the previous tick's values so renders can interpolate between the two.
 */
public class StaminaClientData {
    public static float stamina = 100f;
    public static float maxStamina = 100f;
    /** Always on a 0–100 scale. */
    public static float armStamina = 100f;

    private static float staminaO = 100f;
    private static float armStaminaO = 100f;

    /** Called once per client tick, before anything reads the render values. */
    public static void tick() {
        staminaO = stamina;
        armStaminaO = armStamina;
    }

    public static float getRenderStamina(float partialTick) {
        return staminaO + (stamina - staminaO) * partialTick;
    }

    public static float getRenderArmStamina(float partialTick) {
        return armStaminaO + (armStamina - armStaminaO) * partialTick;
    }
}
