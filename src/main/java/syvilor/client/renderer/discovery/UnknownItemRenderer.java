package syvilor.client.renderer.discovery;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Draw helper that renders items as a near-black silhouette by tinting the
 * shader colour around a draw call.
 */
public final class UnknownItemRenderer {

    /**
     * Each channel keeps about 4.5% of its colour (0.045), blue slightly more at 5.5%, so any item
     * reads as a dark, faintly blue shape.
     */
    private static final float SILHOUETTE_R = 0.045f;
    private static final float SILHOUETTE_G = 0.045f;
    private static final float SILHOUETTE_B = 0.055f;

    private UnknownItemRenderer() {}

    /**
     * Runs {@code draw} with the silhouette tint active, restoring neutral
     * shader colour afterwards. The buffer is flushed before and after the
     * draw so that only {@code draw}'s geometry picks up the tint.
     */
    public static void withSilhouette(GuiGraphics g, Runnable draw) {
        g.flush();
        RenderSystem.setShaderColor(SILHOUETTE_R, SILHOUETTE_G, SILHOUETTE_B, 1f);
        try {
            draw.run();
            g.flush();
        } finally {
            // Runs even if draw throws, so later draws are never left tinted.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }
}
