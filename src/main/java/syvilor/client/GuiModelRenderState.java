package syvilor.client;

/**
 * Marks that a player model is being drawn inside a GUI (inventory paper doll, ended-raid
 * screen) rather than in the world, so the models can skip world-only poses. Calls to begin and
 * end must stay paired; they nest.
 */
public final class GuiModelRenderState {

    private GuiModelRenderState() {}

    private static int depth = 0;

    public static void begin() {
        depth++;
    }

    public static void end() {
        if (depth > 0) depth--;
    }

    public static boolean isRenderingGui() {
        return depth > 0;
    }
}
