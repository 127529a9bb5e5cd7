package syvilor.client.overlay;

import syvilor.client.BodyPartsClientData;
import syvilor.client.ClientAirDropVisuals;
import syvilor.client.ExtractionClientData;
import syvilor.client.VitalsClientData;
import syvilor.event.RaidGameplayEvents;
import syvilor.gui.stash.render.QuickUseHotbarRenderer;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;
import syvilor.raid.ExtractionPoint;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.lwjgl.glfw.GLFW;

/**
 * Top-of-screen compass strip, with teammate, air-drop and extraction
 * pins while in a raid dimension. Also renders the quick-use hotbar and
 * the body-part dropdown below the compass.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class CompassOverlay {

    private static final int BAR_WIDTH = 360;
    private static final int BAR_HEIGHT = 14;
    private static final int MARGIN_TOP = 4;
    // Horizontal spacing (px) per degree of yaw. Tick + label layout is
    // both derived from this so they always line up exactly.
    private static final float PIXELS_PER_DEGREE = 4.0f;

    // Spacing between compass ticks, in degrees.
    private static final int TICK_STEP_DEGREES = 15;

    // Item quick-use body-part dropdown geometry.
    private static final int DROPDOWN_W = 126;
    private static final int ROW_H = 24;
    private static final int HEADER_H = 16;

    private static final ResourceLocation FRACTURE_ICON = ResourceLocation.fromNamespaceAndPath(
            "syvilor","textures/gui/faction/icon/fracture.png");
    private static final ResourceLocation PAIN_ICON = ResourceLocation.fromNamespaceAndPath(
            "syvilor","textures/gui/faction/icon/pain.png");
    private static final ResourceLocation LIGHT_BLEEDING_ICON = ResourceLocation.fromNamespaceAndPath(
            "syvilor","textures/gui/faction/icon/light_bleeding.png");
    private static final ResourceLocation HEAVY_BLEEDING_ICON = ResourceLocation.fromNamespaceAndPath(
            "syvilor","textures/gui/faction/icon/heavy_bleeding.png");
    private static final ResourceLocation FRESH_WOUND_ICON = ResourceLocation.fromNamespaceAndPath(
            "syvilor","textures/gui/faction/icon/fresh_wound.png");

    /**
     * A slot of -1 means the dropdown is closed. The selected index points into QUICK_USE_ORDER.
     */
    private static int quickUseDropdownSlot = -1;
    private static int quickUseDropdownKey = -1;
    private static int quickUseSelectedIndex = 0;

    /**
     * Sets both the dropdown row order and the scroll sequence. Index 0 is the default selection.
     */
    private static final BodyPart[] QUICK_USE_ORDER = {
            BodyPart.HEAD, BodyPart.THORAX, BodyPart.STOMACH,
            BodyPart.LEFT_ARM, BodyPart.RIGHT_ARM,
            BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG
    };


    /**
     * Indexed by deg / 45, so the order must run clockwise from N in 45° steps.
     */
    private static final String[] DIRECTIONS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        // Hook only the selected-item-name layer so the overlay is drawn once per frame.
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.options.hideGui) return;
        // Don't draw while any screen is open.
        if (mc.screen != null) return;

        GuiGraphics g = event.getGuiGraphics();
        var font = mc.font;
        int screenW = mc.getWindow().getGuiScaledWidth();

        int barX = (screenW - BAR_WIDTH) / 2;
        int barY = MARGIN_TOP;

        // Translucent backdrop so the strip reads against any sky.
        g.fill(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, 0x66000000);

        // Horizontal centre of the compass = where player's facing is.
        int centerX = barX + BAR_WIDTH / 2;

        // Wrap player yaw into [0, 360) with 0 = N. Minecraft's raw yaw
        // has 0 = S, so add 180°.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float playerYaw = mc.player.getViewYRot(partialTick);
        // Java's % keeps the dividend's sign, so the second +360 and % are what make negative yaw
        // wrap. Example: raw yaw -190 gives -10, then 350. Raw yaw 90 gives 270, which is W.
        float facing = ((playerYaw + 180.0f) % 360.0f + 360.0f) % 360.0f;

        // Clip the BAR interior so ticks don't spill outside the strip
        // when the player is near the wrap boundary.
        g.enableScissor(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT);

        for (int deg = 0; deg < 360; deg += TICK_STEP_DEGREES) {
            float rel = shortestDelta(deg, facing);
            // With 4 px per degree, the 360 px bar spans 90°, or ±45° around the facing. Ticks up
            // to 20 px outside the bar are still drawn, so the scissor can clip their labels
            // partway instead of popping them in and out.
            int tickX = centerX + Math.round(rel * PIXELS_PER_DEGREE);
            if (tickX < barX - 20 || tickX > barX + BAR_WIDTH + 20) continue;

            // Every major tick is also mid, so N/E/S/W get a label too.
            boolean major = (deg % 90 == 0); // N / E / S / W
            boolean mid   = (deg % 45 == 0); // also NE / SE / SW / NW

            int tickH = major ? 8 : (mid ? 6 : 3);
            int tickTop = barY + BAR_HEIGHT - tickH;
            int color = major ? 0xFFFF5555 : 0xFFDDDDDD;
            g.fill(tickX, tickTop, tickX + 1, barY + BAR_HEIGHT, color);

            if (mid) {
                // deg / 45 only runs here when deg % 45 == 0, so the index stays within 0..7.
                // TICK_STEP_DEGREES must divide 45, or some direction labels are never reached.
                String label = DIRECTIONS[deg / 45];
                int labelColor = label.equals("N") ? 0xFFFF5555 : 0xFFFFFFFF;
                int labelW = font.width(label);
                g.drawString(font, label, tickX - labelW / 2, barY + 1, labelColor, true);
            }
        }

        g.disableScissor();

        // Ally, air-drop and extraction pins only render in raid sessions.
        // The player's own position is the bearing origin so the markers
        // line up with the compass centre wherever they walk.
        if (RaidGameplayEvents.isRaidDimension(mc.player.level())) {
            // Horizontal-span collision detection for the labels below
            // the bar. A label overlapping the last drawn one is skipped;
            // the marker pin still draws so it remains visible on the
            // compass, only the redundant text drops.
            int lastLabelLeft = Integer.MAX_VALUE;
            int lastLabelRight = Integer.MIN_VALUE;
            // Crate and extraction pins rise up to BAR_HEIGHT px above
            // their base, so the base sits low enough to keep them on screen.
            int pinBaseY = Math.max(barY, BAR_HEIGHT);

            // ── Allies. Teammate names are shown beneath the bar
            // so the player can map pin → person at a glance. ──
            int allyColor = 0xFF55AAFF;
            for (UUID uuid : ExtractionClientData.TEAMMATES) {
                Player ally = mc.player.level().getPlayerByUUID(uuid);
                if (ally == null || ally.isRemoved()) continue;

                BlockPos pos = new BlockPos((int) ally.position().x, 0, (int) ally.position().z);
                float bearing = bearingTo(mc.player.position().x, mc.player.position().z, pos);
                float rel = shortestDelta(bearing, facing);
                int pinX = centerX + Math.round(rel * PIXELS_PER_DEGREE);
                // Pins off the strip are dropped rather than clamped to its edge.
                if (pinX < barX || pinX > barX + BAR_WIDTH) continue;

                // A diamond 9 px wide at dy 0 and 3 px at the tips. It covers rows barY-4 to
                // barY+2, so it straddles the bar's top edge.
                for (int dy = -3; dy <= 3; dy++) {
                    int halfW = 4 - Math.abs(dy);
                    g.fill(pinX - halfW, barY + dy - 1, pinX + halfW + 1, barY + dy, allyColor);
                }

                double dx = ally.position().x - mc.player.position().x;
                double dz = ally.position().z - mc.player.position().z;
                // Only horizontal distance, so height differences are ignored.
                int dist = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
                String name = ally.getName().getString();
                String label = name + " " + dist + "m";
                // Tag below the bar with the teammate name so the
                // player can map pin → person at a glance. Drawn at
                // reduced scale so the compass stays the visual focus.
                float nameScale = 0.7f;
                int labelW = Math.round(font.width(label) * nameScale);
                int nameLeft  = pinX - labelW / 2 - 2;
                int nameRight = pinX + labelW / 2 + 2;
                int nameY = barY + BAR_HEIGHT + 3;
                // The 9 px text line scaled by 0.7 rounds to 6 px of background height.
                int scaledTextH = Math.round(9 * nameScale);

                // Clip the label background to the screen bounds.
                if (nameLeft < 2) nameLeft = 2;
                if (nameRight > screenW - 2) nameRight = screenW - 2;

                // Skip the label if it'd overlap the previously drawn
                // label. The pin still draws above, so the teammate
                // stays visible.
                if (nameLeft <= lastLabelRight && nameRight >= lastLabelLeft) continue;

                g.fill(nameLeft, nameY - 1, nameRight, nameY + scaledTextH,
                        0x66000000);
                // Push and pop keep the translate and scale from leaking into later drawing.
                g.pose().pushPose();
                g.pose().translate(pinX - labelW / 2.0f, nameY, 0.0f);
                g.pose().scale(nameScale, nameScale, 1.0f);
                g.drawString(font, label, 0, 0, allyColor, true);
                g.pose().popPose();
                lastLabelLeft = nameLeft;
                lastLabelRight = nameRight;
            }

            // ── Air-drop crate markers. Red crate pin and a
            // landed/falling label so the player can home in on
            // drops while they're still in the sky. ──
            for (ClientAirDropVisuals.CrateMarker crate : ClientAirDropVisuals.markers()) {
                BlockPos cratePos = new BlockPos((int) crate.x(), 0, (int) crate.z());
                float bearing = bearingTo(mc.player.position().x, mc.player.position().z, cratePos);
                float rel = shortestDelta(bearing, facing);
                int pinX = centerX + Math.round(rel * PIXELS_PER_DEGREE);
                if (pinX < barX || pinX > barX + BAR_WIDTH) continue;

                int dropColor = 0xFFFF4444;
                // Box outline above the pin base with a short stem down to it.
                g.fill(pinX - 5, pinBaseY - 13, pinX + 6, pinBaseY - 11, dropColor); // lid
                g.fill(pinX - 5, pinBaseY - 5, pinX + 6, pinBaseY - 3, dropColor);   // bottom
                g.fill(pinX - 5, pinBaseY - 13, pinX - 3, pinBaseY - 3, dropColor);  // left
                g.fill(pinX + 4, pinBaseY - 13, pinX + 6, pinBaseY - 3, dropColor);  // right
                g.fill(pinX - 1, pinBaseY - 3, pinX + 2, pinBaseY, dropColor);       // stem

                double dx = crate.x() - mc.player.position().x;
                double dz = crate.z() - mc.player.position().z;
                int dist = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
                // The state string supplies the spaces around the distance, e.g. "<label>
                // (falling) 42m".
                String state = crate.landed() ? " " : " (falling) ";
                String label = crate.type().label() + state + dist + "m";
                float labelScale = 0.7f;
                int labelW = Math.round(font.width(label) * labelScale);
                int labelLeft  = Math.max(pinX - labelW / 2 - 2, 2);
                int labelRight = Math.min(pinX + labelW / 2 + 2, screenW - 2);
                int labelY = barY + BAR_HEIGHT + 3;
                int scaledTextH = Math.round(9 * labelScale);

                if (labelLeft <= lastLabelRight && labelRight >= lastLabelLeft) continue;
                g.fill(labelLeft, labelY - 1, labelRight, labelY + scaledTextH, 0x66000000);
                g.pose().pushPose();
                g.pose().translate(pinX - labelW / 2.0f, labelY, 0.0f);
                g.pose().scale(labelScale, labelScale, 1.0f);
                g.drawString(font, label, 0, 0, dropColor, true);
                g.pose().popPose();
                lastLabelLeft = labelLeft;
                lastLabelRight = labelRight;
            }

            // ── Extractions. Entries are "display name|open flag";
            // only open ones get a pin. The matching ExtractionPoint
            // enum supplies the position for the bearing. ──
            for (String entry : ExtractionClientData.EXTRACTIONS) {
                // split takes a regex, so the pipe must be escaped. parseBoolean treats anything
                // but "true" (any case) as closed.
                String[] parts = entry.split("\\|");
                if (parts.length < 2) continue;
                boolean open = Boolean.parseBoolean(parts[1]);
                if (!open) continue;

                // A name with no matching ExtractionPoint is skipped silently.
                ExtractionPoint point = findExtractionByName(parts[0]);
                if (point == null) continue;

                float bearing = bearingTo(mc.player.position().x, mc.player.position().z, point.getPosition());
                float rel = shortestDelta(bearing, facing);
                int pinX = centerX + Math.round(rel * PIXELS_PER_DEGREE);
                if (pinX < barX || pinX > barX + BAR_WIDTH) continue;

                int extractColor = 0xFF00FF00;
                // Downward-pointing triangle above the bar with a short
                // stem down to it.
                int arrowTop = pinBaseY - BAR_HEIGHT;
                int arrowBot = pinBaseY - 3;
                // 11 rows narrowing from 13 px to 3 px wide, spanning pinBaseY-14 to pinBaseY-4. The
                // stem then fills pinBaseY-3 to pinBaseY.
                for (int yy = 0; yy < 11; yy++) {
                    int halfW = 6 - yy / 2;
                    int yTop = arrowTop + yy;
                    g.fill(pinX - halfW, yTop, pinX + halfW + 1, yTop + 1, extractColor);
                }
                g.fill(pinX - 1, arrowBot, pinX + 2, pinBaseY, extractColor);

                // Extraction point labels + distance beneath the bar.
                // Same scale + same collision rule as the allies, so
                // per-label sizes stay consistent.
                double dx = point.getPosition().getX() + 0.5 - mc.player.position().x;
                double dz = point.getPosition().getZ() + 0.5 - mc.player.position().z;
                int dist = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
                String name = point.getDisplayName();
                String label = name + " " + dist + "m";
                float extractScale = 0.7f;
                int labelW = Math.round(font.width(label) * extractScale);
                int extractLeft  = pinX - labelW / 2 - 2;
                int extractRight = pinX + labelW / 2 + 2;
                int labelY = barY + BAR_HEIGHT + 3;
                int scaledTextH = Math.round(9 * extractScale);
                if (extractLeft <= lastLabelRight && extractRight >= lastLabelLeft) continue;
                g.fill(extractLeft, labelY - 1, extractRight, labelY + scaledTextH,
                        0x66000000);
                g.pose().pushPose();
                g.pose().translate(pinX - labelW / 2.0f, labelY, 0.0f);
                g.pose().scale(extractScale, extractScale, 1.0f);
                g.drawString(font, label, 0, 0, 0xFF55FF55, true);
                g.pose().popPose();
                lastLabelLeft = extractLeft;
                lastLabelRight = extractRight;
            }
        }

        // Centre indicator marking the player's exact facing.
        g.fill(centerX, barY, centerX + 1, barY + BAR_HEIGHT, 0xFFFFAA00);

        // Quick-use hotbar + body-part dropdown under the compass.
        // The hotbar is drawn first so the dropdown sits on top of it.
        QuickUseHotbarRenderer.renderHud(g, font, screenW, barY + BAR_HEIGHT + 20);
        renderQuickUseDropdown(g, mc);
    }

    /**
     * Mouse-button handler for the quick-use dropdown. While it is open,
     * an LMB press applies the hovered (or else the selected) body part
     * and an RMB press closes it; both clicks are cancelled so they go
     * no further.
     */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // When the dropdown is closed, every click passes through untouched. Only presses are
        // handled; releases still pass through.
        if (!isQuickUseBodyPartDropdownOpen()) return;
        if (event.getAction() != GLFW.GLFW_PRESS) return;

        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            int hovered = hoveredDropdownRow();
            if (hovered >= 0) quickUseSelectedIndex = hovered;
            // It passes its own stored key, so the key check in confirm always passes for a mouse
            // click.
            CompassOverlay.confirmQuickUseBodyPartDropdown(quickUseDropdownKey);
            event.setCanceled(true);
        } else if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // RMB closes without applying.
            CompassOverlay.closeQuickUseBodyPartDropdown();
            event.setCanceled(true);
        }
    }

    public static boolean isQuickUseBodyPartDropdownOpen() {
        return quickUseDropdownSlot >= 0;
    }

    public static void openQuickUseBodyPartDropdown(int hotbarSlot, int hotbarKey) {
        quickUseDropdownSlot = hotbarSlot;
        quickUseDropdownKey = hotbarKey;
        // Each open starts at the first row, HEAD.
        quickUseSelectedIndex = 0;
    }

    public static void closeQuickUseBodyPartDropdown() {
        quickUseDropdownSlot = -1;
        quickUseDropdownKey = -1;
        quickUseSelectedIndex = 0;
    }

    public static boolean handleQuickUseBodyPartScroll(double scrollY) {
        if (!isQuickUseBodyPartDropdownOpen()) return false;
        // Only the sign of scrollY counts: scrolling up moves up a row. floorMod wraps, so from
        // row 0, scrolling up lands on row 6, RIGHT LEG.
        quickUseSelectedIndex = Math.floorMod(quickUseSelectedIndex + (scrollY > 0 ? -1 : 1), QUICK_USE_ORDER.length);
        return true;
    }

    public static boolean confirmQuickUseBodyPartDropdown(int hotbarKey) {
        // A different key leaves the dropdown open and applies nothing.
        if (!isQuickUseBodyPartDropdownOpen() || hotbarKey != quickUseDropdownKey) return false;
        QuickUseHotbarRenderer.quickUseSlot(quickUseDropdownSlot, QUICK_USE_ORDER[quickUseSelectedIndex]);
        // Closing after applying also resets the selection for the next open.
        closeQuickUseBodyPartDropdown();
        return true;
    }

    private static void renderQuickUseDropdown(GuiGraphics g, Minecraft mc) {
        if (!isQuickUseBodyPartDropdownOpen()) return;
        // bounds holds x, y and total height: 16 + 7 × 24 = 184 px.
        int[] bounds = dropdownBounds(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        int x = bounds[0];
        int y = bounds[1];
        int height = bounds[2];
        g.fill(x - 2, y - 2, x + DROPDOWN_W + 2, y + height + 2, 0xDD050806);
        g.fill(x - 2, y - 2, x + DROPDOWN_W + 2, y - 1, 0xFF4D554C);
        g.fill(x, y, x + DROPDOWN_W, y + HEADER_H, 0xDD1A211B);
        g.drawString(mc.font, "BODY PART", x + 6, y + 4, 0xFFD9DED6, false);

        int rowY = y + HEADER_H;
        for (int i = 0; i < QUICK_USE_ORDER.length; i++) {
            boolean selected = i == quickUseSelectedIndex;
            BodyPart part = QUICK_USE_ORDER[i];
            g.fill(x, rowY, x + DROPDOWN_W, rowY + ROW_H, selected ? 0xFF26311D : 0xCC111611);
            g.fill(x, rowY, x + DROPDOWN_W, rowY + 1, selected ? 0xFFFFB21A : 0xFF303930);
            String label = selectedLabel(part);
            g.drawString(mc.font, label, x + 6, rowY + 3, selected ? 0xFFFFFFFF : 0xFFB8C0B4, false);
            renderBodyPartRowStatus(g, mc, part, x, rowY);
            rowY += ROW_H;
        }
    }

    /**
     * Per-row HUD for a dropdown body part: numeric HP text on top, and
     * an HP bar followed by status icons (fracture, bleed or fresh wound,
     * pain) below it.
     */
    private static void renderBodyPartRowStatus(GuiGraphics g, Minecraft mc, BodyPart part, int x, int y) {
        float hp = BodyPartsClientData.get(part);
        float max = BodyPartsClientData.getMax(part);
        // Clamped to 0..1. A max of 0 or less gives an empty bar instead of dividing by zero.
        float ratio = max > 0 ? Math.max(0f, Math.min(1f, hp / max)) : 0f;

        int barX = x + 6;
        int barY = y + 14;
        int barW = 72; // leave room for the icons
        g.fill(barX, barY, barX + barW, barY + 5, 0xFF171A16);
        // Example: 30 of 60 HP gives ratio 0.5 and a 36 px fill.
        int fillW = Math.round(barW * ratio);
        if (fillW > 0) {
            g.fill(barX, barY, barX + fillW, barY + 5, hpColor(hp, max));
        }

        // The casts truncate, so 12.7 HP shows as 12.
        String hpText = (int) hp + "/" + (int) max;
        int textW = mc.font.width(hpText);
        g.drawString(mc.font, hpText, x + DROPDOWN_W - 6 - textW, y + 3, hpColor(hp, max), false);

        // Status icons to the right of the HP bar.
        int iconX = x + 82;
        int iconY = y + 13;
        int iconSize = 9;

        if (BodyPartsClientData.isFractured(part)) {
            g.blit(FRACTURE_ICON, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
            iconX += iconSize + 2;
        }
        // At most one of light bleed, heavy bleed or fresh wound is shown. A fresh wound only
        // appears when neither bleed level is set.
        BleedLevel bleed = BodyPartsClientData.getBleedLevel(part);
        if (bleed == BleedLevel.LIGHT) {
            g.blit(LIGHT_BLEEDING_ICON, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
            iconX += iconSize + 2;
        } else if (bleed == BleedLevel.HEAVY) {
            g.blit(HEAVY_BLEEDING_ICON, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
            iconX += iconSize + 2;
        } else if (BodyPartsClientData.hasFreshWound(part)) {
            g.blit(FRESH_WOUND_ICON, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
            iconX += iconSize + 2;
        }

        // Pain indicator shown when the part is fractured or is a limb
        // at 0 HP, and no painkiller is active.
        boolean limbBlacked = isLimb(part) && hp <= 0;
        if ((BodyPartsClientData.isFractured(part) || limbBlacked)
                && VitalsClientData.painkillerTicks <= 0) {
            g.blit(PAIN_ICON, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
        }
    }

    /**
     * Health colour: grey at 0 HP, then red, amber, yellow-green and
     * green as the HP ratio rises.
     */
    private static int hpColor(float hp, float max) {
        // Checked before the ratio, so 0 or negative HP is always grey. A max of 0 or less with
        // positive HP counts as full and shows green.
        if (hp <= 0) return 0xFF444444;
        float r = max > 0 ? hp / max : 1f;
        if (r < 0.25f) return 0xFFCC2222; // red
        if (r < 0.50f) return 0xFFCC7700; // amber
        if (r < 0.75f) return 0xFF88CC00; // yellow-green
        return 0xFF22CC44;                 // green from 75% up
    }

    private static boolean isLimb(BodyPart part) {
        return part == BodyPart.LEFT_ARM
                || part == BodyPart.RIGHT_ARM
                || part == BodyPart.LEFT_LEG
                || part == BodyPart.RIGHT_LEG;
    }

    private static int hoveredDropdownRow() {
        Minecraft mc = Minecraft.getInstance();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        // Uses the same bounds as rendering, so hit rows match the drawn rows.
        int[] bounds = dropdownBounds(screenW, screenH);
        int x = bounds[0];
        int y = bounds[1] + HEADER_H;
        // Mouse coordinates are in window pixels, so they are scaled to GUI units. Example: a 1920
        // px window at a 480 GUI width scales by 0.25.
        double mx = mc.mouseHandler.xpos() * screenW / mc.getWindow().getScreenWidth();
        double my = mc.mouseHandler.ypos() * screenH / mc.getWindow().getScreenHeight();
        if (mx < x || mx >= x + DROPDOWN_W || my < y || my >= y + QUICK_USE_ORDER.length * ROW_H) {
            return -1;
        }
        // Example: 50 px below the header falls in row 2, STOMACH.
        return (int) ((my - y) / ROW_H);
    }

    private static int[] dropdownBounds(int screenW, int screenH) {
        // slot is read as x, y, width, height. The dropdown is centred under the slot, 5 px below
        // its bottom.
        int[] slot = QuickUseHotbarRenderer.hudSlotBounds(screenW, quickUseDropdownSlot);
        int totalH = HEADER_H + QUICK_USE_ORDER.length * ROW_H;
        int x = slot[0] + slot[2] / 2 - DROPDOWN_W / 2;
        int y = slot[1] + slot[3] + 5;
        // Keeps a 4 px screen margin. If the screen is smaller than the dropdown, Math.max wins
        // and it pins to 4.
        x = Math.max(4, Math.min(x, screenW - DROPDOWN_W - 4));
        y = Math.max(4, Math.min(y, screenH - totalH - 4));
        return new int[]{x, y, totalH};
    }

    private static String selectedLabel(BodyPart part) {
        // A switch expression with no default must cover every BodyPart constant, so adding one
        // breaks compilation until a case is added here.
        return switch (part) {
            case HEAD -> "HEAD";
            case THORAX -> "THORAX";
            case STOMACH -> "STOMACH";
            case LEFT_ARM -> "LEFT ARM";
            case RIGHT_ARM -> "RIGHT ARM";
            case LEFT_LEG -> "LEFT LEG";
            case RIGHT_LEG -> "RIGHT LEG";
        };
    }

    // ------------------------------------------------------------------
    //  Lookup and math helpers
    // ------------------------------------------------------------------
    private static ExtractionPoint findExtractionByName(String displayName) {
        for (ExtractionPoint p : ExtractionPoint.values()) {
            // Exact, case-sensitive match. The first constant with that display name wins.
            if (p.getDisplayName().equals(displayName)) return p;
        }
        return null;
    }

    /**
     * Compass bearing from the given point to the centre of
     * {@code target}, in the same 360° convention used by
     * {@link #shortestDelta} (0 = N, 90 = E, …).
     */
    private static float bearingTo(double fromX, double fromZ, BlockPos target) {
        // The +0.5 aims at the block's centre, matching how the extraction distance is measured.
        double dx = (target.getX() + 0.5) - fromX;
        double dz = (target.getZ() + 0.5) - fromZ;
        // Minecraft yaw = atan2(dz, dx) - 90 with 0 = South, +yaw
        // rotates toward West. Add 180° to centre North at 0° so it
        // reads as a compass bearing on the strip.
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        return ((yaw + 180.0f) % 360.0f + 360.0f) % 360.0f;
    }

    /**
     * Signed difference {@code target - from}, wrapped into
     * [-180, 180]. Used when laying out ticks and marker pins
     * around the player's current facing.
     */
    private static float shortestDelta(float target, float from) {
        // Java's % leaves diff in (-360, 360), and the two folds bring it into [-180, 180].
        // Example: target 10, from 350 gives -340, then +20, which is 80 px right of centre.
        float diff = (target - from) % 360.0f;
        if (diff > 180.0f) diff -= 360.0f;
        if (diff < -180.0f) diff += 360.0f;
        return diff;
    }
}
