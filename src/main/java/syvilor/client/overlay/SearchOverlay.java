/*
 * Reads the shared ClientSearchState each HUD frame and, while a search is active with a pending
 * slot, draws a countdown label above a progress ring below the screen centre.
 */
package syvilor.client.overlay;

import syvilor.client.search.ClientSearchState;
import syvilor.gui.stash.render.StashRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * On-screen progress indicator for container searching. Draws a
 * "Searching... Xs" label over a progress ring just below the screen centre.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class SearchOverlay {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        // Reacting to only this one layer makes the indicator draw once per frame.
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        if (!ClientSearchState.isActive() || !ClientSearchState.hasPendingSlot()) return;

        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = event.getGuiGraphics();

        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        // The partial tick lets both the progress fraction and the remaining seconds interpolate
        // between game ticks, so the ring and the countdown move smoothly.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float progress = ClientSearchState.getProgress(partial);
        float remaining = ClientSearchState.getSecondsRemaining(partial);

        int cx = sw / 2;
        // The ring centre is 40 pixels below the screen middle, and the label sits 26 pixels above
        // it, centred on its measured width.
        int cy = sh / 2 + 40;

        String label = String.format("Searching... %.1fs", remaining);
        int textW = mc.font.width(label);
        g.drawString(mc.font, Component.literal(label), cx - textW / 2, cy - 26, 0xFFDDDDDD, true);

        // The ring reuses the stash renderer's eating-progress drawing, fed the fraction from
        // ClientSearchState.
        StashRenderer.renderEatingOverlay(g, cx, cy, progress);
    }
}
