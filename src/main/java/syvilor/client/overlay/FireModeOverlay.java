/*
 * Callers pass a mode name and a duration to show, which stores the text and an absolute deadline
 * in wall-clock milliseconds. The render handler reads both on every frame and draws the text
 * until that deadline passes.
 */
package syvilor.client.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Shows the newly selected fire mode in the bottom-right corner for a short while after it
 * changes.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class FireModeOverlay {

    private static String modeName = "";
    /** -1 means never shown. */
    private static long expireAtMs = -1L;

    private static final int MARGIN = 8;

    /**
     * A later call replaces both the text and the deadline, so the newest mode restarts the timer.
     */
    public static void show(String mode, long durationMs) {
        modeName = mode;
        expireAtMs = System.currentTimeMillis() + durationMs;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        // Listening only for the post event of this one vanilla layer draws the text once per
        // frame, after the held item name.
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        if (expireAtMs < 0 || System.currentTimeMillis() > expireAtMs) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        GuiGraphics g = event.getGuiGraphics();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        Component text = Component.literal(modeName);
        int w = mc.font.width(text);
        // The text is right-aligned using its width. On a 320-wide screen, text 40 wide starts at
        // x = 320 - 8 - 40 = 272. The final true adds a drop shadow.
        g.drawString(mc.font, text, screenW - MARGIN - w, screenH - MARGIN - mc.font.lineHeight, 0xFFFFFF, true);
    }
}
