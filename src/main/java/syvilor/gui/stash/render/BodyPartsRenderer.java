package syvilor.gui.stash.render;

import syvilor.client.BodyPartsClientData;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The body diagram of the health view: one box per body part with its hp, conditions marked,
 * and the parts a dragged medical item can be used on outlined. Boxes sit at fixed offsets from
 * the origin passed in; getBodyPartAt and getStatusTooltipAt hit-test the same boxes.
 */
public class BodyPartsRenderer {

    /** What the dragged item can treat, and so which parts light up. */
    public enum DragMode {
        NONE,
        /** Medkits, bandages, tourniquets and haemostats: any part. */
        SALEWA,
        /** Surgical kits: destroyed parts. */
        CMS,
        SURV12,
        /** Splints: fractured parts. */
        SPLINT
    }

    /** {x, y, width, height} relative to the origin, in BodyPart order. */
    private static final int[][] BOXES = {
            {  85,   0,  50,  45 },   // HEAD
            {  70,  50,  80,  70 },   // THORAX
            {  70, 125,  80,  50 },   // STOMACH
            {  15,  50,  50, 110 },   // LEFT_ARM
            { 155,  50,  50, 110 },   // RIGHT_ARM
            {  70, 180,  38, 120 },   // LEFT_LEG
            { 112, 180,  38, 120 },   // RIGHT_LEG
    };

    /** Origin of the last drawn diagram, for tooltips. */
    private int lastX = 30;
    private int lastY = 35;

    public void renderHealthScreen(GuiGraphics g, Font font, int x, int y, Minecraft minecraft,
                                   DragMode dragMode, int mouseX, int mouseY) {
        lastX = x;
        lastY = y;
        BodyPart hovered = getBodyPartAt(mouseX, mouseY, x, y);
        for (BodyPart part : BodyPart.values()) {
            int[] b = BOXES[part.ordinal()];
            int bx = x + b[0], by = y + b[1], bw = b[2], bh = b[3];
            float hp = BodyPartsClientData.get(part);
            float max = BodyPartsClientData.getMax(part);
            boolean destroyed = hp <= 0f;

            g.fill(bx, by, bx + bw, by + bh, destroyed ? 0xCC2A0A0A : 0xCC1A1E1A);
            int fill = max > 0 ? (int) (bh * Math.max(0f, Math.min(1f, hp / max))) : 0;
            g.fill(bx, by + bh - fill, bx + bw, by + bh, healthColor(max > 0 ? hp / max : 0f));

            boolean target = canTreat(dragMode, part);
            int outline = target ? (part == hovered ? 0xFF55FF55 : 0xFF2E8B2E) : 0xFF444444;
            g.renderOutline(bx, by, bw, bh, outline);

            String value = Math.round(Math.max(0f, hp)) + "/" + Math.round(max);
            g.drawCenteredString(font, value, bx + bw / 2, by + bh / 2 - 4, 0xFFFFFFFF);
            int markY = by + 2;
            if (BodyPartsClientData.isFractured(part)) {
                g.drawString(font, "F", bx + 2, markY, 0xFFFFAA00, false);
                markY += 9;
            }
            BleedLevel bleed = BodyPartsClientData.getBleedLevel(part);
            if (bleed != BleedLevel.NONE) {
                g.drawString(font, "B", bx + 2, markY, bleed == BleedLevel.HEAVY ? 0xFFFF3333 : 0xFFFF8888, false);
            }
        }
    }

    /** The part whose box contains the point, for a diagram drawn at (x, y); null outside. */
    public BodyPart getBodyPartAt(double mouseX, double mouseY, int x, int y) {
        for (BodyPart part : BodyPart.values()) {
            int[] b = BOXES[part.ordinal()];
            if (mouseX >= x + b[0] && mouseX < x + b[0] + b[2] && mouseY >= y + b[1] && mouseY < y + b[1] + b[3]) {
                return part;
            }
        }
        return null;
    }

    /** Name, hp and conditions of the part under the cursor on the last drawn diagram; null outside. */
    public List<Component> getStatusTooltipAt(int mouseX, int mouseY) {
        BodyPart part = getBodyPartAt(mouseX, mouseY, lastX, lastY);
        if (part == null) return null;
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(part.name().replace('_', ' ')));
        lines.add(Component.literal(String.format(Locale.ROOT, "HP %.0f / %.0f",
                Math.max(0f, BodyPartsClientData.get(part)), BodyPartsClientData.getMax(part))));
        if (BodyPartsClientData.isFractured(part)) lines.add(Component.literal("Fracture"));
        BleedLevel bleed = BodyPartsClientData.getBleedLevel(part);
        if (bleed == BleedLevel.HEAVY) lines.add(Component.literal("Heavy bleeding"));
        else if (bleed == BleedLevel.LIGHT) lines.add(Component.literal("Light bleeding"));
        else if (BodyPartsClientData.hasFreshWound(part)) lines.add(Component.literal("Fresh wound"));
        return lines;
    }

    private static boolean canTreat(DragMode mode, BodyPart part) {
        return switch (mode) {
            case NONE -> false;
            case SALEWA -> true;
            case CMS, SURV12 -> BodyPartsClientData.get(part) <= 0f;
            case SPLINT -> BodyPartsClientData.isFractured(part);
        };
    }

    private static int healthColor(float ratio) {
        if (ratio > 0.6f) return 0xAA3E7A3E;
        if (ratio > 0.3f) return 0xAA8A7A2A;
        return 0xAA8A2A2A;
    }
}
