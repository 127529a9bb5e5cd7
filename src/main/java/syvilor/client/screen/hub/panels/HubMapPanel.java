package syvilor.client.screen.hub.panels;

import syvilor.client.screen.LobbyScreen;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.config.MatchConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * MAP tab — a centered row of map-selection cards. Cards with preview art draw it
 * center-cropped to fill the card, with a dark scrim so the overlaid name, stats and
 * button stay legible; cards without art get a striped backdrop and the map's
 * initial. Disabled maps render as dimmed "Coming soon" cards. Clicking an enabled
 * card opens the LobbyScreen for that map.
 */
public final class HubMapPanel implements HubContentPanel {

    private SafeZoneHubScreen host;

    /**
     * The id is passed to LobbyScreen and the name is what is displayed. A null preview selects
     * the striped fallback, and enabled = false shows the card as coming soon.
     */
    private record MapEntry(String id, String name, String description, String difficulty, String players,
            ResourceLocation preview, boolean enabled) {}

    private static final MapEntry[] MAPS = {
        new MapEntry("Skadowsky", "SKADOWSKY", "Open-world extraction on a sprawling island landscape",
            "MEDIUM", "4-8", preview("skadowsky"), true),
        new MapEntry("Customs", "CUSTOMS", "Contested industrial outskirts with checkpoints and dorms",
            "MEDIUM", "4-8", preview("customs"), true),
        new MapEntry("Factory", "FACTORY", "Close-quarters combat in an abandoned industrial facility",
            "HARD", "4-8", null, false),
    };

    /** Source size of the cover art. */
    private static final int ART_W = 1920;
    /**
     * These must equal the pixel size of every preview PNG, since drawCover derives its crop from
     * them.
     */
    private static final int ART_H = 1009;

    /** Cover-card geometry. */
    private static final int CARD_MIN_W = 200;
    private static final int CARD_MAX_W = 340;
    private static final int CARD_GAP = 20;
    private static final int PAD = 14;
    private static final int PREVIEW_H = 86;  // fixed art band, same height on every card
    private static final int BODY_H = 150;
    private static final int BTN_H = 26;

    /** Palette (ARGB). */
    private static final int ACCENT_RED = 0xFFC0564A;
    private static final int BG_CARD = 0xE00E120F;
    private static final int BG_CARD_HOVER = 0xE8141A15;
    private static final int BG_DISABLED = 0xC00A0C0B;
    private static final int BORDER = 0x553B3C37;
    private static final int ACCENT_GREEN = 0xFF7AB06A;
    private static final int ACCENT_GOLD = 0xFFE3B23B;
    private static final int TEXT_TITLE = 0xFFE8E8E0;
    private static final int TEXT_DESC = 0xFF9A9D92;
    private static final int TEXT_MUTED = 0xFF6F766B;
    private static final int TEXT_DISABLED = 0xFF4A4D48;

    /** textures/gui/faction/icon/&lt;name&gt;.png → GUI landscape art plate. */
    private static ResourceLocation preview(String name) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/gui/faction/icon/" + name + ".png");
    }

    /**
     * Default match raid duration, formatted in minutes ("35 MIN"). If the config
     * is not loaded, {@link #raidTime()} falls back to 35 min.
     */
    private static final int DEFAULT_RAID_TIME_SECONDS = 35 * 60;

    private static String raidTime() {
        int seconds;
        try {
            // This throws IllegalStateException while the config is not loaded, and the catch
            // below handles that case.
            seconds = MatchConfig.getDefaultRaidTimerSeconds();
        } catch (IllegalStateException notLoaded) {
            seconds = DEFAULT_RAID_TIME_SECONDS;
        }
        // The minutes are rounded to the nearest whole number, so 2130 s (35.5 min) shows as "36
        // MIN".
        return Math.round(seconds / 60.0f) + " MIN";
    }

    /** Pixel geometry of one horizontal row of map cards. */
    private record CardLayout(int startX, int y, int w, int h) {
        int x(int i) {
            return startX + i * (w + CARD_GAP);
        }

        boolean contains(int i, double mx, double my) {
            return mx >= x(i) && mx < x(i) + w && my >= y && my < y + h;
        }

        int btnY() {
            // The button sits PAD above the card's bottom edge, and the stats row sits 20 px above
            // it.
            return y + h - PAD - BTN_H;
        }
    }

    @Override
    public HubNavTab tab() {
        return HubNavTab.MAP;
    }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
    }

    /** Header baseline, just below the top of the hub's content area. */
    private int titleY() {
        return host.layout().contentY() + PAD;
    }

    /** Card geometry for the row of cards — sized to fit the viewport, whole row centered. */
    private CardLayout cardLayout() {
        HubLayout layout = host.layout();
        // 80 px is kept as the outer margin. With screenW = 854 and three maps: 854 − 80 − 40 =
        // 734, so each card is 244 wide, the row is 772 wide, and startX = 41.
        int available = layout.screenW() - 80 - (MAPS.length - 1) * CARD_GAP;
        // Width is clamped to 200..340. On narrow screens it stays at 200, so the row can be wider
        // than the available space.
        int w = Math.max(CARD_MIN_W, Math.min(CARD_MAX_W, available / MAPS.length));
        int totalW = MAPS.length * w + (MAPS.length - 1) * CARD_GAP;
        return new CardLayout(layout.screenW() / 2 - totalW / 2, titleY() + 40, w, 236);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int cx = host.layout().screenW() / 2;
        int ty = titleY();

        String title = "SELECT ESCAPE LOCATION";
        g.pose().pushPose();
        // Translating before scaling keeps the title anchored at (cx, ty), while the −width/2
        // offset is applied in scaled units.
        g.pose().translate(cx, ty, 0);
        g.pose().scale(1.4f, 1.4f, 1f);
        g.drawString(font, title, -font.width(title) / 2, 0, TEXT_TITLE, false);
        g.pose().popPose();
        // The rule sits below the title at its 1.4× scaled height, not its unscaled line height.
        int ruleY = ty + (int) (font.lineHeight * 1.4f) + 8;
        g.fill(cx - 140, ruleY, cx + 140, ruleY + 1, BORDER);
        g.fill(cx - 24, ruleY - 1, cx + 24, ruleY + 2, ACCENT_GREEN);

        CardLayout cards = cardLayout();
        for (int i = 0; i < MAPS.length; i++) {
            MapEntry map = MAPS[i];
            // Hover is only computed for enabled maps, so coming-soon cards never get hover
            // styling.
            boolean hovered = map.enabled() && cards.contains(i, mouseX, mouseY);
            drawMapCard(g, font, cards, i, map, hovered, mouseX, mouseY);
        }

        String hint = "Select a map to deploy with your squad";
        g.drawString(font, hint, cx - font.width(hint) / 2, cards.y() + cards.h() + 18, TEXT_MUTED, false);
    }

    private void drawMapCard(GuiGraphics g, Font font, CardLayout cards, int index, MapEntry map,
                             boolean hovered, int mx, int my) {
        int x = cards.x(index);
        int y = cards.y();
        int w = cards.w();
        int h = cards.h();
        boolean on = map.enabled();
        int diffColor = difficultyColor(map.difficulty());

        // Card plate + border (dim for coming-soon).
        g.fill(x + 3, y + 3, x + w + 3, y + h + 3, 0x66000000);
        g.fill(x, y, x + w, y + h, on ? (hovered ? BG_CARD_HOVER : BG_CARD) : BG_DISABLED);

        // ── Artwork — full landscape art center-cropped to the card.
        int py = y + 2;
        // The art is inset inside the 1 px border and below the 2 px accent strip at the top.
        int pw = w - 2;
        int ph = h - 3;
        if (map.preview() != null) {
            drawCover(g, map.preview(), x + 1, py, pw, ph);

            // Unhovered cards get a light extra shade, so a hovered card's art looks brighter.
            if (!hovered) g.fill(x + 1, py, x + 1 + pw, py + ph, 0x33000000);

            int fadeH = 70;
            // The fade starts 30 px above the bottom of the art band, and the solid fill below it
            // keeps the body text over dark ground.
            int fadeY = py + PREVIEW_H - 30;
            g.fillGradient(x + 1, fadeY, x + 1 + pw, fadeY + fadeH, 0x00000000, 0xE60A0D0B);
            g.fill(x + 1, fadeY + fadeH, x + 1 + pw, py + ph, 0xE60A0D0B);
        } else {
            // No preview art: striped backdrop + initial.
            g.fill(x + 1, py, x + 1 + pw, py + PREVIEW_H, on ? 0xFF121813 : 0xFF0D0F0E);
            int grid = on ? (hovered ? 0x14FFFFFF : 0x0CFFFFFF) : 0x06FFFFFF;
            g.enableScissor(x + 1, py, x + 1 + pw, py + PREVIEW_H);
            // The start is moved back by PREVIEW_H so that stripes, which shift one pixel right
            // per pixel down, still cover the band's left edge. The scissor clips the overhang.
            for (int gx = -PREVIEW_H; gx < pw; gx += 14) {
                for (int k = 0; k < PREVIEW_H; k += 2) {
                    g.fill(x + 1 + gx + k, py + k, x + 1 + gx + k + 5, py + k + 2, grid);
                }
            }
            g.disableScissor();

            // The map name must be non-empty, or substring throws.
            String initial = map.name().substring(0, 1);
            g.pose().pushPose();
            g.pose().translate(x + w / 2f, py + PREVIEW_H / 2f - 13, 0);
            g.pose().scale(3f, 3f, 1f);
            g.drawString(font, initial, -font.width(initial) / 2, 0,
                    on ? 0x55FFFFFF : 0x22FFFFFF, false);
            g.pose().popPose();

            // Dark strip along the bottom of the art band.
            g.fill(x + 1, py + PREVIEW_H - 18, x + 1 + pw, py + PREVIEW_H, 0x66000000);
        }

        // Frame + difficulty accent.
        g.renderOutline(x, y, w, h, hovered ? diffColor : BORDER);
        g.fill(x, y, x + w, y + 2, on ? diffColor : 0x332A2A2A);

        // ── Difficulty badge (over artwork).
        String diff = map.difficulty();
        int badgeW = font.width(diff) + 12;
        int badgeX = x + w - PAD - badgeW;
        int badgeY = py + 8;
        g.fill(badgeX, badgeY, badgeX + badgeW, badgeY + 14, 0xCC000000);
        // This keeps the difficulty RGB but replaces its alpha with 0x88.
        g.renderOutline(badgeX, badgeY, badgeW, 14, on ? ((diffColor & 0x00FFFFFF) | 0x88000000) : 0x33FFFFFF);
        g.drawString(font, diff, badgeX + 6, badgeY + 3, on ? diffColor : TEXT_DISABLED, false);

        // ── Body: name, description, stats.
        int textY = py + PREVIEW_H + 10;
        g.pose().pushPose();
        g.pose().translate(x + PAD, textY, 0);
        g.pose().scale(1.25f, 1.25f, 1f);
        g.drawString(font, map.name(), 0, 0, on ? TEXT_TITLE : TEXT_DISABLED, false);
        g.pose().popPose();
        textY += 18;
        // The description wraps to the card's inner width, so longer text pushes textY down.
        for (FormattedCharSequence line : font.split(Component.literal(map.description()), w - PAD * 2)) {
            g.drawString(font, line, x + PAD, textY, on ? TEXT_DESC : TEXT_DISABLED, false);
            textY += font.lineHeight + 2;
        }

        int btnY = cards.btnY();
        int statY = btnY - 20;

        int div = 0x223B3C37;
        g.fill(x + PAD, statY - 8, x + w - PAD, statY - 7, div);
        drawStat(g, font, x + PAD, statY, "TIME", raidTime(), on);
        drawStat(g, font, x + PAD + (w - PAD * 2) / 2, statY, "PLAYERS", map.players(), on);

        // ── Call-to-action button.
        int btnX = x + PAD;
        int btnW = w - PAD * 2;
        int labelY = btnY + (BTN_H - font.lineHeight) / 2 + 1;
        if (!on) {
            g.fill(btnX, btnY, btnX + btnW, btnY + BTN_H, 0x44000000);
            g.renderOutline(btnX, btnY, btnW, BTN_H, 0x22FFFFFF);
            g.drawCenteredString(font, "COMING SOON", btnX + btnW / 2, labelY, TEXT_DISABLED);
        } else {
            boolean btnHover = mx >= btnX && mx < btnX + btnW && my >= btnY && my < btnY + BTN_H;
            g.fill(btnX, btnY, btnX + btnW, btnY + BTN_H,
                    btnHover ? ACCENT_GREEN : (hovered ? 0xCC23321F : 0x991A2418));
            g.renderOutline(btnX, btnY, btnW, BTN_H, hovered ? ACCENT_GREEN : 0x667AB06A);
            g.drawCenteredString(font, "▶  DEPLOY", btnX + btnW / 2, labelY,
                    btnHover ? 0xFF0B0F0A : ACCENT_GREEN);
        }
    }

    private static void drawStat(GuiGraphics g, Font font, int x, int y, String label, String value, boolean on) {
        g.drawString(font, label, x, y, on ? TEXT_MUTED : TEXT_DISABLED, false);
        int lw = font.width(label);
        g.drawString(font, value, x + lw + 6, y, on ? TEXT_TITLE : TEXT_DISABLED, false);
    }

    /**
     * Draws a source PNG cover-cropped ({@code object-fit: cover}, center-aligned)
     * into the {@code w×h} destination so it fills the slot without stretching,
     * by sampling a centered sub-rect of the source in a single blit.
     */
    private static void drawCover(GuiGraphics g, ResourceLocation art, int x, int y, int w, int h) {
        // An empty slot returns early, which also keeps h out of the aspect division.
        if (w <= 0 || h <= 0) return;
        float slotAspect = (float) w / h;
        int srcW = ART_W;
        int srcH = ART_H;
        if (slotAspect > (float) ART_W / ART_H) {
            // The slot is wider than the art, so the full width is kept and the height is cropped.
            // Math.max(1, …) keeps the sampled region at least one pixel even for extreme slot
            // shapes.
            srcH = Math.max(1, Math.round(ART_W / slotAspect));   // wide slot → crop top/bottom
        } else {
            // The slot is narrower than the art, so the full height is kept and the width is
            // cropped. For example, a 340×236 card gives a 338×233 slot with an aspect of about
            // 1.451, so srcW = round(1009 × 1.451) = 1464 and u = (1920 − 1464) / 2 = 228.
            srcW = Math.max(1, Math.round(ART_H * slotAspect));   // tall slot → crop left/right (centered)
        }
        float u = (ART_W - srcW) / 2f;
        float v = (ART_H - srcH) / 2f;
        // The texture size passed here is ART_W×ART_H, so those constants must match the real PNG
        // dimensions or the crop samples the wrong region.
        g.blit(art, x, y, w, h, u, v, srcW, srcH, ART_W, ART_H);
    }

    private static int difficultyColor(String difficulty) {
        return switch (difficulty) {
            case "HARD" -> ACCENT_RED;
            case "MEDIUM" -> ACCENT_GOLD;
            // Any difficulty other than HARD or MEDIUM is drawn green.
            default -> ACCENT_GREEN;
        };
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only button 0 (the primary button) selects a map.
        if (button != 0) return false;
        CardLayout cards = cardLayout();
        for (int i = 0; i < MAPS.length; i++) {
            MapEntry map = MAPS[i];
            // This uses the same cardLayout() as render, so the clickable areas match the drawn
            // cards. Any point on an enabled card deploys, not only the button, and disabled cards
            // never react.
            if (map.enabled() && cards.contains(i, mx, my)) {
                Minecraft.getInstance().setScreen(new LobbyScreen(map.id()));
                return true;
            }
        }
        return false;
    }

    // The MAP tab has no scrolling list or drag affordance.
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    // The MAP tab has no text inputs nor number spinners.
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    // The MAP tab owns no per-press / hover state to reset on a tab switch.
    @Override
    public void onDeactivate() {
    }
}
