/*
 * Keeps a three-line check-mag message in static fields set by show and draws it, right-aligned
 * and scaled, after the selected-item-name layer until a wall-clock deadline passes. Each show
 * call replaces all three lines and restarts the timer.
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
 * Renders the check-mag info text in the bottom-right corner of the screen.
 * Drawn after the selected-item-name layer.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class CheckMagOverlay {

    private static Component levelLabel = Component.empty();
    private static Component ammoName = Component.empty();
    private static Component chamberLabel = Component.empty();
    /**
     * A negative value keeps the overlay hidden until show is first called.
     */
    private static long expireAtMs = -1L;

    private static final int MARGIN = 8;
    private static final float SCALE = 1.8f;

    public static void show(Component levelLabel, Component ammoName, Component chamberLabel, long durationMs) {
        CheckMagOverlay.levelLabel = levelLabel;
        CheckMagOverlay.ammoName = ammoName;
        CheckMagOverlay.chamberLabel = chamberLabel;
        // A zero or negative duration, or a sum that overflows long, leaves the deadline in the
        // past or negative, which hides the text.
        CheckMagOverlay.expireAtMs = System.currentTimeMillis() + durationMs;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        if (expireAtMs < 0 || System.currentTimeMillis() > expireAtMs) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        GuiGraphics g = event.getGuiGraphics();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        int lineH = mc.font.lineHeight + 2;

        // right/bottom edge in scaled coordinates
        int x = (int) ((screenW - MARGIN) / SCALE);
        // Positions are divided by SCALE because the pose is scaled before drawing. With a 480x270
        // screen and lineH 11, x is 262 and y is 112, so the block ends about 8 pixels from the
        // corner.
        int y = (int) ((screenH - MARGIN - lineH * 3 * SCALE) / SCALE);

        var pose = g.pose();
        pose.pushPose();
        pose.scale(SCALE, SCALE, 1.0f);

        // Rows keep fixed offsets, so an empty label leaves a gap instead of moving later lines
        // up; drawing at x minus the width right-aligns each line.
        if (!levelLabel.getString().isEmpty()) {
            int w = mc.font.width(levelLabel);
            g.drawString(mc.font, levelLabel, x - w, y, 0xFFFFFF, true);
        }
        if (!ammoName.getString().isEmpty()) {
            int w = mc.font.width(ammoName);
            g.drawString(mc.font, ammoName, x - w, y + lineH, 0xAAAAAA, true);
        }
        if (!chamberLabel.getString().isEmpty()) {
            int w = mc.font.width(chamberLabel);
            g.drawString(mc.font, chamberLabel, x - w, y + lineH * 2, 0xFFAA55, true);
        }

        // Popping keeps the scale from leaking into later layers.
        pose.popPose();
    }
}
