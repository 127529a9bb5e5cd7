/*
 * Declares the mod's client key mappings as shared constants, each built from a translation key
 * for its name, a default key code and the common category key that groups them in the controls
 * screen. The defaults are G, R, N, O, F, C, Z and Tab, and players can rebind any of them.
 */
package syvilor.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import org.lwjgl.glfw.GLFW;

public class ModKeyBindings {

    /**
     * The key code given here is only the default; after a rebind, input should be read through
     * this mapping's state rather than the raw G key.
     */
    public static final net.minecraft.client.KeyMapping THROW_GRENADE_KEY =
            new net.minecraft.client.KeyMapping(
                    "key.syvilor.throw_grenade",
                    GLFW.GLFW_KEY_G,
                    "key.categories.syvilor");

    public static final net.minecraft.client.KeyMapping RELOAD_KEY =
            new net.minecraft.client.KeyMapping(
                    "key.syvilor.reload",
                    GLFW.GLFW_KEY_R,
                    "key.categories.syvilor");

    public static final net.minecraft.client.KeyMapping TOGGLE_VISOR_KEY =
            new net.minecraft.client.KeyMapping(
                    "key.syvilor.toggle_visor",
                    GLFW.GLFW_KEY_N,
                    "key.categories.syvilor");

    /**
     * InputConstants.KEY_O carries the same GLFW key code as GLFW.GLFW_KEY_O, so mixing the two
     * constant sources across these fields changes nothing.
     */
    public static final net.minecraft.client.KeyMapping EXTRACTION_KEY =
            new net.minecraft.client.KeyMapping(
                    "key.syvilor.extractions",
                    InputConstants.KEY_O,
                    "key.categories.syvilor"
    );

    public static final net.minecraft.client.KeyMapping PICKUP_KEY =
            new net.minecraft.client.KeyMapping(
                    "key.syvilor.pickup",
                    InputConstants.KEY_F,
                    "key.categories.syvilor"
    );

    public static final net.minecraft.client.KeyMapping CROUCH_KEY =
            new net.minecraft.client.KeyMapping(
                    "key.syvilor.crouch",
                    GLFW.GLFW_KEY_C,
                    "key.categories.syvilor"
    );

    public static final net.minecraft.client.KeyMapping PRONE_KEY =
            new net.minecraft.client.KeyMapping(
                    "key.syvilor.prone",
                    GLFW.GLFW_KEY_Z,
                    "key.categories.syvilor"
    );

    public static final net.minecraft.client.KeyMapping INVENTORY_KEY =
            new net.minecraft.client.KeyMapping(
                    "key.syvilor.inventory",
                    InputConstants.KEY_TAB,
                    "key.categories.syvilor"
    );
}
