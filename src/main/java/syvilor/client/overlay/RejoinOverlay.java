/*
 * Calling show sets a deadline five seconds ahead. The render handler checks it on every frame
 * and, until it passes, draws a translated title and subtitle. Calling show again only pushes the
 * deadline forward.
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
 * Tells the player they are back in the raid they left, centred on screen for a few seconds
 * after a rejoin.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class RejoinOverlay {

    private static final long DURATION_MS = 5000L;
    /** -1 means never shown. */
    private static long expireAtMs = -1L;

    public static void show() {
        expireAtMs = System.currentTimeMillis() + DURATION_MS;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        // Nothing is drawn if show was never called or if the current time is past the deadline.
        if (expireAtMs < 0 || System.currentTimeMillis() > expireAtMs) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        GuiGraphics g = event.getGuiGraphics();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        // Both lines are centred horizontally a third of the way down. On a 240-high screen the
        // title sits at y 80 and the subtitle 12 below, at 92.
        g.drawCenteredString(mc.font, Component.translatable("ui.syvilor.rejoin.title"),
                screenW / 2, screenH / 3, 0xFFE0A04A);
        g.drawCenteredString(mc.font, Component.translatable("ui.syvilor.rejoin.subtitle"),
                screenW / 2, screenH / 3 + 12, 0xFFC8C8C8);
    }
}
