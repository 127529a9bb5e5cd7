/*
 * Keeps a short, newest-first deque of recent hits and draws it under the crosshair once per
 * frame. add pushes each hit to the front and trims the back to the cap. The render handler first
 * drops entries whose wall-clock expiry has passed, then draws the rest top to bottom. Both
 * methods work on the same static deque.
 */
package syvilor.client.weapon;

import syvilor.medical.BodyPart;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Damage the local player dealt with recent hits: each hit's damage and body part, listed under
 * the crosshair for a short while, newest on top.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public final class DamageNumberManager {

    private DamageNumberManager() {}

    /**
     * Lifetime is measured in wall-clock milliseconds, so it does not depend on frame rate or tick
     * rate.
     */
    private static final long DISPLAY_MS = 1500L;
    private static final int MAX_SHOWN = 5;

    private record Hit(float damage, byte bodyPart, long expireAtMs) {}

    private static final Deque<Hit> HITS = new ArrayDeque<>();

    /** The hit position and round are part of the payload; the list shows damage and part. */
    public static void add(double x, double y, double z, float damage, byte bodyPart, String ammoKey) {
        // The newest hit goes to the front; the iterator below walks from front to back, so this
        // hit is drawn first, on the top line.
        HITS.addFirst(new Hit(damage, bodyPart, System.currentTimeMillis() + DISPLAY_MS));
        while (HITS.size() > MAX_SHOWN) HITS.removeLast();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        // Post fires once for each GUI layer, and filtering on one layer makes the list draw once
        // per frame. Expiry pruning runs only here, so entries leave the deque only while this
        // handler runs.
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        long now = System.currentTimeMillis();
        // With strict less-than, a hit added at 1000 ms (expiring at 2500) is still drawn at 2500
        // and dropped at 2501.
        HITS.removeIf(h -> h.expireAtMs() < now);
        if (HITS.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        // Pruning has already run, so expired hits are discarded even while the GUI is hidden.
        if (mc.player == null || mc.options.hideGui) return;
        GuiGraphics g = event.getGuiGraphics();
        int cx = mc.getWindow().getGuiScaledWidth() / 2;
        int y = mc.getWindow().getGuiScaledHeight() / 2 + 12;
        Iterator<Hit> it = HITS.iterator();
        while (it.hasNext()) {
            Hit hit = it.next();
            BodyPart[] parts = BodyPart.values();
            // The byte is a BodyPart ordinal; negative or too-large values give an empty part
            // name.
            String part = hit.bodyPart() >= 0 && hit.bodyPart() < parts.length ? parts[hit.bodyPart()].name() : "";
            // %.0f rounds, so 12.6 becomes "13 " plus the part name; trim removes the trailing
            // space when the name is empty.
            String text = String.format("%.0f %s", hit.damage(), part).trim();
            g.drawCenteredString(mc.font, text, cx, y, 0xFFE04A4A);
            y += mc.font.lineHeight + 1;
        }
    }
}
