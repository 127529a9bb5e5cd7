package syvilor.gui.stash.render;

import syvilor.client.BodyPartsClientData;
import syvilor.client.VitalsClientData;
import syvilor.medical.BodyPart;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * The vitals bars at the bottom of the character panel: total health over every body part, and
 * on the health tab energy and hydration above it.
 */
public class VitalsHudRenderer {

    private static final int BAR_H = 6;
    private static final int PAD = 10;

    /** Total health bar across the panel, its label on the line above. */
    public void render(GuiGraphics g, Font font, int x, int width, int y, Minecraft minecraft) {
        float hp = 0f;
        float max = 0f;
        for (BodyPart part : BodyPart.values()) {
            hp += Math.max(0f, BodyPartsClientData.get(part));
            max += BodyPartsClientData.getMax(part);
        }
        drawBar(g, font, x, width, y, "HEALTH", Math.round(hp) + " / " + Math.round(max),
                max > 0 ? hp / max : 0f, 0xFF7AB06A);
    }

    /** Energy and hydration, 0–100 each, two rows from y. */
    public void renderForHealthTab(GuiGraphics g, Font font, int x, int width, int y, Minecraft minecraft) {
        drawBar(g, font, x, width, y, "ENERGY", Math.round(VitalsClientData.energy) + " / 100",
                VitalsClientData.energy / 100f, 0xFFE0A04A);
        drawBar(g, font, x, width, y + 30, "HYDRATION", Math.round(VitalsClientData.hydration) + " / 100",
                VitalsClientData.hydration / 100f, 0xFF4A9AE0);
    }

    private static void drawBar(GuiGraphics g, Font font, int x, int width, int y, String label,
                                String value, float ratio, int color) {
        int left = x + PAD;
        int right = x + width - PAD;
        g.drawString(font, label, left, y - 10, 0xFFC8C8C8, false);
        g.drawString(font, value, right - font.width(value), y - 10, 0xFFC8C8C8, false);
        g.fill(left, y, right, y + BAR_H, 0xFF222222);
        int fill = (int) ((right - left) * Math.max(0f, Math.min(1f, ratio)));
        if (fill > 0) g.fill(left, y, left + fill, y + BAR_H, color);
    }
}
