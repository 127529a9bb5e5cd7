/*
 * Draws the Skills tab of the hub screen. It shows a title, a count of skills at level 51 or
 * higher, a scrollable two-column grid with one row per Skill constant, and a hover tooltip. Each
 * frame, render reads the current SkillData from SkillsClientData and clamps the shared
 * scrollOffset field. It then places rows by their index, draws each one through drawSkillRow, and
 * finally draws the tooltip for the row under the cursor. mouseScrolled recomputes the same
 * vertical geometry as render to clamp scrollOffset, so the two must change together. Layout comes
 * from the SafeZoneHubScreen stored by init, or from a supplier passed to initStandalone, and one
 * of them must be set before rendering.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.SkillsClientData;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.skill.Skill;
import syvilor.skill.SkillCategory;
import syvilor.skill.SkillData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * The Skills tab content, drawn inline inside {@link SafeZoneHubScreen}.
 * Renders the live {@link SkillsClientData} snapshot served via
 * {@link SkillsClientData#get()}.
 */
public final class HubSkillsPanel implements HubContentPanel {

    /**
     * Set by init. layout() falls back to host.layout() whenever no standalone supplier was given,
     * so in the tabbed case render and mouseScrolled need init to have run first; otherwise the
     * lookup dereferences null.
     */
    private SafeZoneHubScreen host;

    // ---- rows ----
    private static final int ROW_H = 54;
    /**
     * Vertical gap between rows. Together with ROW_H it gives a 58-pixel stride (54 + 4), which
     * both contentHeight and the row y positions in render use.
     */
    private static final int ROW_GAP = 4;
    /**
     * Side of the square level tile. drawSkillRow centres it vertically with (ROW_H - ICON) / 2 =
     * 4 pixels of margin and starts the text column ICON + 12 = 58 pixels right of the row edge.
     */
    private static final int ICON = 46;
    /**
     * Horizontal gap between the two columns, subtracted once before halving. With an 814-pixel
     * board each column is (814 - 18) / 2 = 398 pixels wide.
     */
    private static final int COLUMN_GAP = 18;
    /**
     * Upper bound on the board width. Since the board is screen width minus 40, it stops growing
     * once the screen is wider than 1240 pixels, and extra space goes to equal side margins.
     */
    private static final int MAX_BOARD_W = 1200;
    // ---- colors (Tarkov-monochrome + category color) ----
    private static final int COLOR_ROW_BG = 0x99101410;
    /**
     * Colors are ARGB ints, as GuiGraphics.fill and drawString take them. The hover slab replaces
     * COLOR_ROW_BG with a higher alpha (0xBB against 0x99), so the hovered row reads more opaque.
     */
    private static final int COLOR_ROW_HOVER = 0xBB1B231A;
    /**
     * Translucent square behind the tile. The category-tinted fill is inset one pixel on every
     * side, so this color shows only as a one-pixel frame.
     */
    private static final int COLOR_ICON_BORDER = 0x66000000;
    private static final int COLOR_NAME = 0xFFDCDCD4;
    /**
     * Used for the name and the left caption on rows whose level is 51 or more.
     */
    private static final int COLOR_NAME_ELITE = 0xFFE0A04A;
    /**
     * Used for the mastered summary, the level number of a level-0 skill, and the right-hand
     * caption on maxed rows.
     */
    private static final int COLOR_SUBTEXT = 0xFF8E948C;
    /**
     * The opaque track and its faint outline form the empty progress bar; fills are drawn one
     * pixel inside both.
     */
    private static final int COLOR_TRACK = 0xFF0A0D09;
    private static final int COLOR_TRACK_EDGE = 0x553B3C37;
    private static final int COLOR_FILL = 0xFF6E7A68;
    /**
     * Low-alpha fill (0x55) that covers the whole bar interior on rows at level 51 or more, in
     * place of the XP fraction.
     */
    private static final int COLOR_FILL_ELITE = 0x55C0392B;
    /**
     * The title text and its one-pixel underline share this color.
     */
    private static final int COLOR_HEADER = 0xFFE0A04A;

    /**
     * Pixels scrolled down from the top of the grid. It is kept as a double so wheel deltas
     * accumulate exactly; render truncates it to int for row positions. It is clamped to [0,
     * maxScroll] every frame, so a view that grows on resize pulls a stale offset back into range.
     */
    private double scrollOffset = 0;

    @Override public HubNavTab tab() { return HubNavTab.SKILLS; }

    @Override
    public void init(SafeZoneHubScreen host) {
        // Stores the host for layout lookups; with no standalone supplier, every later layout()
        // call goes through it.
        this.host = host;
        // Scroll starts from the top each time the host initialises the panel. onDeactivate does
        // nothing, so this is the only place the offset resets.
        this.scrollOffset = 0;
    }

    /** Short row tag for a category, Tarkov's "Ph"/"M" style. */
    private static String tagFor(SkillCategory category) {
        // PHYSICAL and PRACTICAL get two-letter tags, so their tags differ even though both names
        // start with P. The switch expression names every category without a default, so adding a
        // SkillCategory constant stops this from compiling until a tag is given.
        return switch (category) {
            case PHYSICAL -> "Ph";
            case COMBAT -> "C";
            case PRACTICAL -> "Pr";
            case MENTAL -> "M";
        };
    }

    /**
     * Ceiling of half the skill count, so with an odd count the left column gets the extra row.
     * With 35 skills, (35 + 1) / 2 = 18 rows go left and 17 go right.
     */
    private int rowsPerColumn() {
        return (Skill.values().length + 1) / 2;
    }

    /**
     * Height of the left, taller column, counting one gap after each row including the last. For
     * 35 skills that is 18 × 58 = 1044 pixels; render and mouseScrolled both derive maxScroll from
     * it.
     */
    private int contentHeight() {
        return rowsPerColumn() * (ROW_H + ROW_GAP);
    }

    // ---- standalone mode ------------------------------------------------

    /** Standalone host's layout source. */
    private Supplier<HubLayout> layoutSource;

    /** Lets this panel be hosted standalone by supplying its own layout
     * source instead of the tabbed host's layout. */
    public void initStandalone(Supplier<HubLayout> layoutSource) {
        // Once set, layout() calls this supplier on every use instead of the host, so the panel
        // can render even if init never supplied a SafeZoneHubScreen.
        this.layoutSource = layoutSource;
    }

    private HubLayout layout() {
        // Evaluated on every render and scroll event rather than cached, so a resized screen takes
        // effect on the next frame or wheel event.
        return layoutSource != null ? layoutSource.get() : host.layout();
    }

    // ---- render ---------------------------------------------------------

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The font is fetched each frame from the Minecraft singleton. Its lineHeight drives the
        // title underline, the list top and, in mouseScrolled, the same list top again.
        Font font = Minecraft.getInstance().font;
        // One layout snapshot supplies all geometry for this frame, so every row in a frame agrees
        // on the same bounds.
        HubLayout L = layout();

        // cap the board width and center it with symmetric side margins
        int boardW = Math.min(MAX_BOARD_W, L.screenW() - 40);
        // Centres the board. At a screen width of 854, boardW = min(1200, 814) = 814 and boardX =
        // (854 - 814) / 2 = 20. At 1600, boardW caps at 1200 and boardX is 200.
        int boardX = (L.screenW() - boardW) / 2;
        // pad offsets the title from the content top. mouseScrolled repeats the same 6, so its
        // listTop matches the one computed here.
        int pad = 6;
        int top = L.contentY() + pad;
        // The list area ends 10 pixels above the bottom of the content rectangle. The scissor
        // below clips rows at this edge, and the hover test uses it as an exclusive limit.
        int bottom = L.contentY() + L.contentH() - 10;

        // ---- screen title + "Mastered n / total" summary ----
        String title = tr("gui.syvilor.skills.title", "SKILLS");
        // Passing false turns off the drop shadow; every text call in this panel does the same.
        g.drawString(font, title, boardX, top, COLOR_HEADER, false);
        // small like-colored underline, Tarkov's section rule
        g.fill(boardX, top + font.lineHeight + 3, boardX + font.width(title), top + font.lineHeight + 4, COLOR_HEADER);
        // One snapshot per frame is handed to masteredCount, drawSkillRow and drawTooltip, so the
        // summary, rows and tooltip are computed from the same SkillData instance.
        SkillData data = SkillsClientData.get();
        // Recounted on every frame with the same level >= 51 threshold that drawSkillRow uses for
        // elite styling.
        int mastered = masteredCount(data);
        // The fallback string is built even when the key exists. mastered and the total are passed
        // separately as format arguments for the translated text. With 3 of 35 mastered, the
        // fallback reads "Mastered 3 / 35".
        String right = tr("gui.syvilor.skills.mastered", "Mastered " + (mastered) + " / " + (Skill.values().length), mastered, Skill.values().length);
        // Right-aligned by subtracting the rendered text width from the board's right edge, so
        // longer translations grow leftward.
        g.drawString(font, right, boardX + boardW - font.width(right), top, COLOR_SUBTEXT, false);

        // Leaves room for the title line, the underline at lineHeight + 3 and a gap. With a
        // 9-pixel line height, the list starts 20 pixels below top.
        int listTop = top + font.lineHeight + 11;
        // Visible list height. mouseScrolled repeats this exact formula, so the two scroll limits
        // match.
        int viewH = bottom - listTop;
        // When the grid fits, maxScroll is 0 and the clamp below pins scrollOffset to 0. For
        // example, 1044 pixels of content in a 300-pixel view allows 744 pixels of scroll.
        int maxScroll = Math.max(0, contentHeight() - viewH);
        // Clamped here as well as in mouseScrolled because the view height can change between
        // scroll events, such as on a window resize, which can leave a stored offset past the new
        // maximum.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        // 2-column grid: rows flow down the LEFT column (Skill.values()
        // order), then continue down the RIGHT column.
        int columnW = (boardW - COLUMN_GAP) / 2;

        // Remembers the row under the cursor during the loop. The tooltip is drawn after the
        // scissor is lifted, so it is not cut to the list rectangle.
        Skill hovered = null;
        // Rows that straddle listTop or bottom are trimmed to the list rectangle. The matching
        // disableScissor must run before the tooltip is drawn.
        g.enableScissor(boardX, listTop, boardX + boardW, bottom);

        // The values array and the rows-per-column count are read once before the loop; each row's
        // placement then follows only from its index.
        Skill[] all = Skill.values();
        int perColumn = rowsPerColumn();
        for (int i = 0; i < all.length; i++) {
            // Column-major placement. With 18 rows per column, index 17 is column 0, row 17, and
            // index 18 is column 1, row 0, so Skill.values() order runs down the left column
            // first.
            int column = i / perColumn;
            int row = i % perColumn;
            // The right column starts one column width plus the gap from boardX. With columnW 398,
            // that is boardX + 416.
            int rx = boardX + column * (columnW + COLUMN_GAP);
            // Rows scroll together by subtracting the truncated offset from a fixed 58-pixel
            // stride. Row 3 at offset 100 sits at listTop + 174 - 100 = listTop + 74.
            int ry = listTop + row * (ROW_H + ROW_GAP) - (int) scrollOffset;
            // Skips rows that lie fully above the list or start below its bottom. Rows that are
            // only partly visible are still drawn, and the scissor trims them.
            if (ry + ROW_H < listTop || ry > bottom) continue;
            // The hit test intersects the row rectangle with the visible list band, so the hidden
            // part of a clipped row cannot be hovered. Right and bottom edges are exclusive, and
            // the 18-pixel column gap and 4-pixel row gap hover nothing.
            boolean over = mouseX >= rx && mouseX < rx + columnW && mouseY >= ry && mouseY < ry + ROW_H
                    && mouseY >= listTop && mouseY < bottom;
            // At most one row can match, because rows and columns do not overlap; the matching
            // skill is kept for the tooltip.
            if (over) hovered = all[i];
            drawSkillRow(g, font, rx, ry, columnW, all[i], data, over);
        }
        // Restores unclipped drawing for the scrollbar and tooltip that follow.
        g.disableScissor();

        // The scrollbar is shown only when the content overflows. This guard also keeps maxScroll
        // non-zero for the division below.
        if (maxScroll > 0) {
            // subtle scrollbar so the player sees there is more content below
            int barH = Math.max(24, viewH * viewH / contentHeight());
            // Thumb height comes from the view-to-content ratio, floored at 24 pixels: with viewH
            // 300 and content 1044, 300 × 300 / 1044 = 86. Its top moves over viewH - barH as the
            // offset goes from 0 to maxScroll, so at full scroll the thumb ends exactly at bottom.
            // The division is in double because scrollOffset is a double.
            int barY = listTop + (int) (scrollOffset / maxScroll * (viewH - barH));
            // A three-pixel strip at the board's right edge, drawn over the last few pixels of the
            // right column's rows.
            g.fill(boardX + boardW - 4, barY, boardX + boardW - 1, barY + barH, 0x883B3C37);
        }

        // Drawn last so it sits above the rows and the scrollbar. It is skipped when the cursor is
        // over no visible row.
        if (hovered != null) drawTooltip(g, font, hovered, data, mouseX, mouseY);
    }

    /**
     * Counts skills whose level is at least 51, the threshold also used for elite row styling and
     * the tooltip's mastered line. It is 0 when no skill reaches it.
     */
    private int masteredCount(SkillData data) {
        int count = 0;
        for (Skill s : Skill.values()) if (data.getLevel(s) >= 51) count++;
        return count;
    }

    /**
     * Draws one row at (x, y) with width w: a slab, a tinted level tile on the left, then a text
     * column with the category chip and name on the first line, the XP bar, and a caption. Every
     * offset is relative to the row, so render only supplies its position, width and hover state.
     */
    private void drawSkillRow(GuiGraphics g, Font font, int x, int y, int w, Skill skill, SkillData data, boolean hovered) {
        // The level is read once and drives the tile alpha, the number, the elite branch and the
        // caption.
        int level = data.getLevel(skill);
        // max selects the elite name color, the full-bar fill and the elite caption. Level 51 and
        // any level above it count alike.
        boolean max = level >= 51;

        // background slab
        g.fill(x, y, x + w, y + ROW_H, hovered ? COLOR_ROW_HOVER : COLOR_ROW_BG);

        // icon swatch: category-colored placeholder + level number inside a
        // bordered square (Tarkov's skill tile look)
        int iy = y + (ROW_H - ICON) / 2;
        // The frame square is drawn first, then a tinted square inset one pixel. The inner fill
        // runs to x + 3 + ICON, so it loses one pixel on each side (44 of 46).
        g.fill(x + 4, iy, x + 4 + ICON, iy + ICON, COLOR_ICON_BORDER);
        // The alpha byte of the category color is cleared, so the alpha chosen below alone sets
        // the tint strength.
        int catColor = skill.category.color & 0x00FFFFFF;
        // Skills with any level get alpha 0x66 and untouched skills 0x28, so level-0 tiles look
        // dimmer. For example, a category color 0xFF4A90E2 becomes 0x664A90E2 at level 5 and
        // 0x284A90E2 at level 0.
        g.fill(x + 5, iy + 1, x + 3 + ICON, iy + ICON - 1, catColor | (level > 0 ? 0x66000000 : 0x28000000));
        // Level number with a dark backing so it reads over the tint.
        String num = String.valueOf(level);
        // A black backing box in the bottom 10 pixels of the tile. Its width grows with the
        // rendered number, so two-digit levels stay covered.
        g.fill(x + 5, iy + ICON - 11, x + 8 + font.width(num) + 2, iy + ICON - 1, 0xCC000000);
        // Level 0 is drawn in the subtext gray instead of white, matching the dimmer tile.
        g.drawString(font, num, x + 7, iy + ICON - 10, level > 0 ? 0xFFFFFFFF : COLOR_SUBTEXT, false);

        // name column: tag chip + name on top, progress bar and caption below
        int tx = x + ICON + 12;
        // category tag chip
        String tag = tagFor(skill.category);
        // The chip is the tag's text width plus 3 pixels of padding on each side; the tag text
        // below starts at tx + 3 to match.
        int chipW = font.width(tag) + 6;
        // ANDing with 0x99FFFFFF keeps the RGB and masks the alpha byte, so an opaque category
        // color becomes alpha 0x99. A color that is already partly transparent can only get
        // fainter.
        g.fill(tx, y + 6, tx + chipW, y + 6 + font.lineHeight + 2, skill.category.color & 0x99FFFFFF);
        // The tag is drawn in near-black over the chip, one pixel below the chip top.
        g.drawString(font, tag, tx + 3, y + 7, 0xFF101010, false);
        // The name starts 5 pixels right of the chip and uses the translated skill name when its
        // key exists.
        g.drawString(font, skillName(skill), tx + chipW + 5, y + 7, max ? COLOR_NAME_ELITE : COLOR_NAME, false);

        // progress bar
        int barH = 9;
        // The bar starts at the text column and stops 8 pixels short of the row's right edge, so
        // barW = w - 66. A 398-pixel row gets a 332-pixel bar.
        int barX = tx;
        int barW = w - (tx - x) - 8;
        // The bar top sits 24 pixels above the row bottom and the caption 13 above it, so the
        // 9-pixel bar, the caption and the name line stack without touching.
        int barY = y + ROW_H - 24;
        g.fill(barX, barY, barX + barW, barY + barH, COLOR_TRACK);
        // Unlike fill, renderOutline takes a width and height rather than corner coordinates; it
        // draws a one-pixel border over the track.
        g.renderOutline(barX, barY, barW, barH, COLOR_TRACK_EDGE);
        if (max) {
            // Elite rows fill the whole interior. XP is not read here, so leftover XP beyond the
            // cap does not change the bar.
            g.fill(barX + 1, barY + 1, barX + barW - 1, barY + barH - 1, COLOR_FILL_ELITE);
        } else {
            int need = data.getXpForNextLevel(skill);
            // A non-positive XP requirement gives an empty bar instead of dividing by zero. The
            // ratio is capped at 1, so excess XP never draws past the track. For example, 150 of
            // 600 XP gives 0.25.
            float pct = need > 0 ? Math.min(1f, (float) data.getXpIntoLevel(skill) / need) : 0f;
            // Interior width excludes the one-pixel outline on each side: (332 - 2) × 0.25 = 82.5,
            // which rounds to 83.
            int fillW = Math.round((barW - 2) * pct);
            // Zero-width fills are skipped, so a bar with no XP shows only the track and outline.
            if (fillW > 0) g.fill(barX + 1, barY + 1, barX + 1 + fillW, barY + barH - 1, COLOR_FILL);
        }

        // caption row under the bar
        int capY = y + ROW_H - 13;
        if (max) {
            // Maxed rows label the left side with an elite caption and right-align the "maxed"
            // word to the bar's end.
            g.drawString(font, tr("gui.syvilor.skills.elite_level", "ELITE Level"), barX, capY, COLOR_NAME_ELITE, false);
            String maxed = tr("gui.syvilor.skills.maxed", "maxed");
            g.drawString(font, maxed, barX + barW - font.width(maxed), capY, COLOR_SUBTEXT, false);
        } else {
            // The level is passed as the format argument for the translated string; the fallback
            // embeds it directly, as in "Level: 12".
            g.drawString(font, tr("gui.syvilor.skills.level_short", "Level: " + (level), level), barX, capY, COLOR_NAME, false);
            // The XP text is a raw "into/needed" pair, such as "150/600", with no translation key,
            // right-aligned to the bar's end. Both getters are called again here rather than
            // reusing the values from the bar.
            String xp = data.getXpIntoLevel(skill) + "/" + data.getXpForNextLevel(skill);
            g.drawString(font, xp, barX + barW - font.width(xp), capY, COLOR_NAME, false);
        }
    }

    /**
     * Builds the hover tooltip as a list of styled lines. The fixed header lines are the name in
     * white, category and level out of 51 in gray, then either a gold mastered line or XP
     * progress, and the current effect. The per-skill detail block follows, and
     * GuiGraphics.renderTooltip places and sizes the box.
     */
    private void drawTooltip(GuiGraphics g, Font font, Skill skill, SkillData data, int mouseX, int mouseY) {
        int level = data.getLevel(skill);
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(skillName(skill)).withStyle(ChatFormatting.WHITE));
        // The category name goes through its own translation lookup first. 51 is written into the
        // fallback and also passed as a format argument for the translated line.
        lines.add(Component.literal(tr("gui.syvilor.skills.tooltip_level", categoryName(skill.category) + "  -  Level " + (level) + " / 51", categoryName(skill.category), level, 51))
                .withStyle(ChatFormatting.GRAY));
        // Same 51 threshold as the row: mastered skills show a gold line in place of XP progress.
        if (level >= 51) {
            lines.add(Component.literal(tr("gui.syvilor.skills.mastered_single", "Mastered")).withStyle(ChatFormatting.GOLD));
        } else {
            // XP progress repeats the row caption's numbers. Both values go to the fallback text
            // and, as separate format arguments, to the translated string.
            lines.add(Component.literal(tr("gui.syvilor.skills.xp_to_next", data.getXpIntoLevel(skill) + " / " + data.getXpForNextLevel(skill) + " XP to next level", data.getXpIntoLevel(skill), data.getXpForNextLevel(skill)))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // placeholder-aware effect text
        lines.add(Component.literal(tr("gui.syvilor.skills.current_effect", "Current effect: " + Math.round(data.getBonus(skill) * 100) + "%", Math.round(data.getBonus(skill) * 100)))
                .withStyle(ChatFormatting.GREEN));
        // Detail lines come after the fixed header lines, including the green effect line. That
        // line shows getBonus × 100 rounded, so 0.125 shows as 13%.
        appendTranslatedSkillDetails(lines, skill);
        // Optional.empty() passes no extra tooltip image; the mouse position anchors the box.
        g.renderTooltip(font, lines, Optional.empty(), mouseX, mouseY);
    }

    /**
     * Returns the translated text with args applied when the key is present; otherwise it returns
     * the fallback exactly as given. args never reach the fallback, so callers embed values in it
     * themselves. A missing key shows English text instead of the raw key.
     */
    private static String tr(String key, String fallback, Object... args) {
        return I18n.exists(key) ? I18n.get(key, args) : fallback;
    }

    private static String categoryName(SkillCategory category) {
        // The key is built from the lower-cased enum name, so COMBAT becomes
        // skill_category.syvilor.combat. It falls back to the category's displayName.
        return tr("skill_category.syvilor." + category.name().toLowerCase(Locale.ROOT), category.displayName);
    }

    private static String skillName(Skill skill) {
        return tr("skill.syvilor." + skill.name().toLowerCase(Locale.ROOT), skill.displayName);
    }

    /**
     * Appends the skill's numbered translation lines in order. The sequence stops at the first
     * missing index, so a gap ends it: with tooltip.0 to tooltip.4 present and tooltip.5 missing,
     * anything from tooltip.6 on is never read.
     */
    private void appendTranslatedSkillDetails(List<Component> lines, Skill skill) {
        // Key shape: skill.syvilor.<enum name in lower case>.tooltip.<n>.
        String base = "skill.syvilor." + skill.name().toLowerCase(Locale.ROOT) + ".tooltip.";
        // At most 40 lines, indices 0 to 39, are read for one skill.
        for (int i = 0; i < 40; i++) {
            String key = base + i;
            if (!I18n.exists(key)) break;
            String text = I18n.get(key);
            // An empty translation gives a blank spacer line. This check must come before
            // charAt(0), which would throw on an empty string.
            if (text.isEmpty()) {
                lines.add(Component.empty());
                continue;
            }
            // The first character picks the style: '#' for gold, '!' for green, anything else for
            // gray. "#Effects" shows as "Effects" in gold.
            ChatFormatting color = switch (text.charAt(0)) {
                case '#' -> ChatFormatting.GOLD;
                case '!' -> ChatFormatting.GREEN;
                default -> ChatFormatting.GRAY;
            };
            // The marker is stripped only when it matched, so lines starting with any other
            // character are shown whole, in gray.
            if (text.charAt(0) == '#' || text.charAt(0) == '!') text = text.substring(1);
            lines.add(Component.literal(text).withStyle(color));
        }
        // The hard-coded English details are used only when index 0 is absent. When it is present,
        // the translated block replaces them entirely, even if it is short.
        if (!I18n.exists(base + "0")) appendSkillDetails(lines, skill);
    }

    private static boolean isThaiLanguage() {
        return Minecraft.getInstance().options.languageCode.toLowerCase(Locale.ROOT).startsWith("th");
    }

    private static String categoryDisplayName(SkillCategory category) {
        String key = "skill_category.syvilor." + category.name().toLowerCase(Locale.ROOT);
        if (I18n.exists(key)) return I18n.get(key);
        if (!isThaiLanguage()) return category.displayName;
        return switch (category) {
            case PHYSICAL -> "\u0e23\u0e48\u0e32\u0e07\u0e01\u0e32\u0e22";
            case COMBAT -> "\u0e01\u0e32\u0e23\u0e15\u0e48\u0e2d\u0e2a\u0e39\u0e49";
            case PRACTICAL -> "\u0e20\u0e32\u0e04\u0e1b\u0e0f\u0e34\u0e1a\u0e31\u0e15\u0e34";
            case MENTAL -> "\u0e08\u0e34\u0e15\u0e43\u0e08";
        };
    }

    private static String skillDisplayName(Skill skill) {
        String key = "skill.syvilor." + skill.name().toLowerCase(Locale.ROOT);
        if (I18n.exists(key)) return I18n.get(key);
        if (!isThaiLanguage()) return skill.displayName;
        return switch (skill) {
            case ENDURANCE -> "\u0e04\u0e27\u0e32\u0e21\u0e2d\u0e36\u0e14";
            case HEALTH -> "\u0e2a\u0e38\u0e02\u0e20\u0e32\u0e1e";
            case IMMUNITY -> "\u0e20\u0e39\u0e21\u0e34\u0e04\u0e38\u0e49\u0e21\u0e01\u0e31\u0e19";
            case METABOLISM -> "\u0e23\u0e30\u0e1a\u0e1a\u0e40\u0e1c\u0e32\u0e1c\u0e25\u0e32\u0e0d";
            case STRENGTH -> "\u0e1e\u0e25\u0e30\u0e01\u0e33\u0e25\u0e31\u0e07";
            case STRESS_RESISTANCE -> "\u0e04\u0e27\u0e32\u0e21\u0e17\u0e19\u0e15\u0e48\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e40\u0e04\u0e23\u0e35\u0e22\u0e14";
            case VITALITY -> "\u0e1e\u0e25\u0e31\u0e07\u0e0a\u0e35\u0e27\u0e34\u0e15";
            case AIM_DRILLS -> "\u0e1d\u0e36\u0e01\u0e40\u0e25\u0e47\u0e07";
            case ASSAULT_RIFLES -> "\u0e1b\u0e37\u0e19\u0e44\u0e23\u0e40\u0e1f\u0e34\u0e25\u0e08\u0e39\u0e48\u0e42\u0e08\u0e21";
            case BOLT_ACTION_RIFLES -> "\u0e1b\u0e37\u0e19\u0e44\u0e23\u0e40\u0e1f\u0e34\u0e25\u0e25\u0e39\u0e01\u0e40\u0e25\u0e37\u0e48\u0e2d\u0e19";
            case DMRS -> "\u0e1b\u0e37\u0e19 DMR";
            case HEAVY_MACHINE_GUNS -> "\u0e1b\u0e37\u0e19\u0e01\u0e25\u0e2b\u0e19\u0e31\u0e01";
            case LIGHT_MACHINE_GUNS -> "\u0e1b\u0e37\u0e19\u0e01\u0e25\u0e40\u0e1a\u0e32";
            case MELEE -> "\u0e23\u0e30\u0e22\u0e30\u0e1b\u0e23\u0e30\u0e0a\u0e34\u0e14";
            case PISTOLS -> "\u0e1b\u0e37\u0e19\u0e1e\u0e01";
            case REVOLVERS -> "\u0e1b\u0e37\u0e19\u0e25\u0e39\u0e01\u0e42\u0e21\u0e48";
            case GRENADE_LAUNCHERS -> "\u0e40\u0e04\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e22\u0e34\u0e07\u0e25\u0e39\u0e01\u0e23\u0e30\u0e40\u0e1a\u0e34\u0e14";
            case SHOTGUNS -> "\u0e1b\u0e37\u0e19\u0e25\u0e39\u0e01\u0e0b\u0e2d\u0e07";
            case SUBMACHINE_GUNS -> "\u0e1b\u0e37\u0e19\u0e01\u0e25\u0e21\u0e37\u0e2d";
            case THROWABLES -> "\u0e02\u0e2d\u0e07\u0e02\u0e27\u0e49\u0e32\u0e07";
            case TROUBLESHOOTING -> "\u0e41\u0e01\u0e49\u0e1b\u0e37\u0e19\u0e02\u0e31\u0e14\u0e25\u0e33";
            case UNDERBARREL_LAUNCHERS -> "\u0e25\u0e39\u0e01\u0e23\u0e30\u0e40\u0e1a\u0e34\u0e14\u0e43\u0e15\u0e49\u0e25\u0e33\u0e01\u0e25\u0e49\u0e2d\u0e07";
            case COVERT_MOVEMENT -> "\u0e01\u0e32\u0e23\u0e40\u0e04\u0e25\u0e37\u0e48\u0e2d\u0e19\u0e17\u0e35\u0e48\u0e25\u0e2d\u0e1a\u0e40\u0e23\u0e49\u0e19";
            case CRAFTING -> "\u0e01\u0e32\u0e23\u0e04\u0e23\u0e32\u0e1f\u0e15\u0e4c";
            case HEAVY_VESTS -> "\u0e40\u0e01\u0e23\u0e32\u0e30\u0e2b\u0e19\u0e31\u0e01";
            case HIDEOUT_MANAGEMENT -> "\u0e08\u0e31\u0e14\u0e01\u0e32\u0e23 Hideout";
            case LIGHT_VESTS -> "\u0e40\u0e01\u0e23\u0e32\u0e30\u0e40\u0e1a\u0e32";
            case MAG_DRILLS -> "\u0e1d\u0e36\u0e01\u0e41\u0e21\u0e01\u0e01\u0e32\u0e0b\u0e35\u0e19";
            case SEARCH -> "\u0e04\u0e49\u0e19\u0e2b\u0e32";
            case SURGERY -> "\u0e1c\u0e48\u0e32\u0e15\u0e31\u0e14";
            case WEAPON_MAINTENANCE -> "\u0e1a\u0e33\u0e23\u0e38\u0e07\u0e23\u0e31\u0e01\u0e29\u0e32\u0e2d\u0e32\u0e27\u0e38\u0e18";
            case ATTENTION -> "\u0e04\u0e27\u0e32\u0e21\u0e43\u0e2a\u0e48\u0e43\u0e08";
            case CHARISMA -> "\u0e04\u0e32\u0e23\u0e34\u0e2a\u0e21\u0e48\u0e32";
            case INTELLECT -> "\u0e2a\u0e15\u0e34\u0e1b\u0e31\u0e0d\u0e0d\u0e32";
            case PERCEPTION -> "\u0e01\u0e32\u0e23\u0e23\u0e31\u0e1a\u0e23\u0e39\u0e49";
        };
    }

    /**
     * Dispatches to the hard-coded block for the skill. Each branch returns after its call, so at
     * most one block is appended. Skills with no branch here add nothing, and their tooltip keeps
     * only its header lines.
     */
    private void appendSkillDetails(List<Component> lines, Skill skill) {
        if (skill == Skill.ENDURANCE) { appendEnduranceDetails(lines); return; }
        if (skill == Skill.COVERT_MOVEMENT) { appendCovertMovementDetails(lines); return; }
        if (skill == Skill.HEALTH) { appendHealthDetails(lines); return; }
        if (skill == Skill.IMMUNITY) { appendImmunityDetails(lines); return; }
        if (skill == Skill.METABOLISM) { appendMetabolismDetails(lines); return; }
        if (skill == Skill.STRENGTH) { appendStrengthDetails(lines); return; }
        if (skill == Skill.STRESS_RESISTANCE) { appendStressResistanceDetails(lines); return; }
        if (skill == Skill.VITALITY) { appendVitalityDetails(lines); return; }
        if (skill == Skill.AIM_DRILLS) { appendAimDrillsDetails(lines); return; }
        if (skill == Skill.ASSAULT_RIFLES) { appendAssaultRiflesDetails(lines); return; }
        if (skill == Skill.BOLT_ACTION_RIFLES) { appendBoltActionRiflesDetails(lines); return; }
        if (skill == Skill.MELEE) { appendMeleeDetails(lines); return; }
        if (skill == Skill.PISTOLS) { appendPistolsDetails(lines); return; }
        if (skill == Skill.SHOTGUNS) { appendShotgunsDetails(lines); return; }
        if (skill == Skill.SUBMACHINE_GUNS) { appendSubmachineGunsDetails(lines); return; }
        if (skill == Skill.THROWABLES) { appendThrowablesDetails(lines); return; }
        if (skill == Skill.TROUBLESHOOTING) { appendTroubleshootingDetails(lines); return; }
        if (skill == Skill.CRAFTING) { appendCraftingDetails(lines); return; }
        if (skill == Skill.HEAVY_VESTS) { appendHeavyVestsDetails(lines); return; }
        if (skill == Skill.HIDEOUT_MANAGEMENT) { appendHideoutManagementDetails(lines); return; }
        if (skill == Skill.LIGHT_VESTS) { appendLightVestsDetails(lines); return; }
        if (skill == Skill.ATTENTION) { appendAttentionDetails(lines); return; }
        if (skill == Skill.SEARCH) { appendSearchDetails(lines); return; }
        if (skill == Skill.SURGERY) { appendSurgeryDetails(lines); return; }
        if (skill == Skill.WEAPON_MAINTENANCE) { appendWeaponMaintenanceDetails(lines); }
    }

    private void appendThaiSkillDetails(List<Component> lines, Skill skill) {
        lines.add(Component.empty());
        lines.add(Component.literal("\u0e04\u0e33\u0e2d\u0e18\u0e34\u0e1a\u0e32\u0e22").withStyle(ChatFormatting.GOLD));
        switch (skill) {
            case ENDURANCE -> {
                lines.add(gray("\u0e04\u0e27\u0e1a\u0e04\u0e38\u0e21\u0e04\u0e48\u0e32\u0e2a\u0e15\u0e32\u0e21\u0e34\u0e19\u0e32 \u0e01\u0e32\u0e23\u0e43\u0e0a\u0e49\u0e41\u0e23\u0e07\u0e15\u0e2d\u0e19\u0e27\u0e34\u0e48\u0e07/\u0e01\u0e23\u0e30\u0e42\u0e14\u0e14"));
                lines.add(gray("\u0e41\u0e25\u0e30\u0e23\u0e30\u0e22\u0e30\u0e40\u0e27\u0e25\u0e32\u0e01\u0e32\u0e23\u0e01\u0e25\u0e31\u0e49\u0e19\u0e2b\u0e32\u0e22\u0e43\u0e08\u0e15\u0e2d\u0e19\u0e40\u0e25\u0e47\u0e07"));
                thaiSection(lines, "Hideout");
                lines.add(gray("- \u0e40\u0e25\u0e40\u0e27\u0e25 1 \u0e43\u0e0a\u0e49\u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a Heating \u0e23\u0e30\u0e14\u0e31\u0e1a 2"));
                lines.add(gray("- \u0e40\u0e25\u0e40\u0e27\u0e25 2 \u0e43\u0e0a\u0e49\u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a Security \u0e23\u0e30\u0e14\u0e31\u0e1a 2"));
                thaiSection(lines, "\u0e1c\u0e25");
                lines.add(gray("- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e2a\u0e15\u0e32\u0e21\u0e34\u0e19\u0e32 (1% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25 -> +50% \u0e17\u0e35\u0e48 Elite)"));
                lines.add(gray("- \u0e25\u0e14\u0e2a\u0e15\u0e32\u0e21\u0e34\u0e19\u0e32\u0e17\u0e35\u0e48\u0e43\u0e0a\u0e49\u0e01\u0e23\u0e30\u0e42\u0e14\u0e14 (0.6% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25 -> -30% \u0e17\u0e35\u0e48 Elite)"));
                lines.add(gray("- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e40\u0e27\u0e25\u0e32\u0e01\u0e25\u0e31\u0e49\u0e19\u0e2b\u0e32\u0e22\u0e43\u0e08 (2% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25 -> +100% \u0e17\u0e35\u0e48 Elite)"));
                lines.add(gray("- \u0e25\u0e14\u0e40\u0e27\u0e25\u0e32\u0e1f\u0e37\u0e49\u0e19\u0e25\u0e21\u0e2b\u0e32\u0e22\u0e43\u0e08 (1% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25 -> -50% \u0e17\u0e35\u0e48 Elite)"));
                lines.add(gold("- Elite: \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e2a\u0e15\u0e32\u0e21\u0e34\u0e19\u0e32\u0e2d\u0e35\u0e01 +20% \u0e23\u0e27\u0e21\u0e40\u0e1b\u0e47\u0e19 +70%"));
                lines.add(gold("- Elite: \u0e41\u0e02\u0e19\u0e17\u0e19\u0e02\u0e36\u0e49\u0e19"));
                lines.add(gold("- Elite: \u0e01\u0e32\u0e23\u0e2b\u0e32\u0e22\u0e43\u0e08\u0e44\u0e21\u0e48\u0e02\u0e36\u0e49\u0e19\u0e01\u0e31\u0e1a\u0e1e\u0e25\u0e31\u0e07\u0e07\u0e32\u0e19"));
                thaiSection(lines, "\u0e27\u0e34\u0e18\u0e35\u0e40\u0e1e\u0e34\u0e48\u0e21");
                lines.add(gray("- \u0e27\u0e34\u0e48\u0e07\u0e41\u0e25\u0e30\u0e40\u0e14\u0e34\u0e19\u0e40\u0e21\u0e37\u0e48\u0e2d\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48 Overweight"));
                lines.add(gray("- \u0e17\u0e33 QTE \u0e43\u0e19 Gym \u0e02\u0e2d\u0e07 Hideout"));
                lines.add(gray("- \u0e23\u0e32\u0e07\u0e27\u0e31\u0e25\u0e40\u0e04\u0e27\u0e2a\u0e15\u0e4c: Swift One \u0e41\u0e25\u0e30 A Life Lesson"));
                thaiSection(lines, "\u0e27\u0e34\u0e18\u0e35\u0e40\u0e01\u0e47\u0e1a\u0e44\u0e27\u0e17\u0e35\u0e48\u0e2a\u0e38\u0e14");
                lines.add(gray("- \u0e04\u0e38\u0e21\u0e19\u0e49\u0e33\u0e2b\u0e19\u0e31\u0e01\u0e43\u0e2b\u0e49\u0e2d\u0e22\u0e39\u0e48\u0e43\u0e15\u0e49\u0e25\u0e34\u0e21\u0e34\u0e15\u0e41\u0e25\u0e49\u0e27\u0e27\u0e34\u0e48\u0e07\u0e23\u0e30\u0e2b\u0e27\u0e48\u0e32\u0e07\u0e44\u0e1f\u0e15\u0e4c"));
                lines.add(gray("- \u0e16\u0e49\u0e32 Overweight \u0e08\u0e30\u0e44\u0e1b\u0e40\u0e1e\u0e34\u0e48\u0e21 Strength \u0e41\u0e17\u0e19"));
                lines.add(gray("- \u0e1a\u0e31\u0e1f\u0e19\u0e49\u0e33\u0e2b\u0e19\u0e31\u0e01\u0e0a\u0e48\u0e27\u0e22\u0e43\u0e2b\u0e49\u0e43\u0e2a\u0e48\u0e02\u0e2d\u0e07\u0e2b\u0e19\u0e31\u0e01\u0e41\u0e25\u0e49\u0e27\u0e22\u0e31\u0e07\u0e15\u0e48\u0e33\u0e01\u0e27\u0e48\u0e32\u0e25\u0e34\u0e21\u0e34\u0e15\u0e44\u0e14\u0e49"));
            }
            case HEALTH -> simpleThai(lines,
                    "\u0e25\u0e14\u0e42\u0e2d\u0e01\u0e32\u0e2a\u0e01\u0e23\u0e30\u0e14\u0e39\u0e01\u0e2b\u0e31\u0e01 \u0e25\u0e14\u0e01\u0e32\u0e23\u0e40\u0e2a\u0e35\u0e22\u0e1e\u0e25\u0e31\u0e07\u0e07\u0e32\u0e19/\u0e19\u0e49\u0e33 \u0e41\u0e25\u0e30 Elite \u0e14\u0e39\u0e14\u0e0b\u0e31\u0e1a\u0e14\u0e32\u0e40\u0e21\u0e08\u0e1a\u0e32\u0e07\u0e2a\u0e48\u0e27\u0e19",
                    "- \u0e25\u0e14\u0e42\u0e2d\u0e01\u0e32\u0e2a\u0e01\u0e23\u0e30\u0e14\u0e39\u0e01\u0e2b\u0e31\u0e01 1.2% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e25\u0e14\u0e01\u0e32\u0e23\u0e43\u0e0a\u0e49\u0e1e\u0e25\u0e31\u0e07\u0e07\u0e32\u0e19\u0e41\u0e25\u0e30\u0e19\u0e49\u0e33 0.6% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- Elite: \u0e14\u0e39\u0e14\u0e0b\u0e31\u0e1a\u0e14\u0e32\u0e40\u0e21\u0e08\u0e15\u0e31\u0e27 10%",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e08\u0e32\u0e01 Endurance, Strength \u0e41\u0e25\u0e30 Vitality");
            case IMMUNITY -> simpleThai(lines,
                    "\u0e2a\u0e48\u0e07\u0e1c\u0e25\u0e15\u0e48\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e44\u0e27\u0e15\u0e48\u0e2d\u0e2d\u0e32\u0e01\u0e32\u0e23\u0e1b\u0e48\u0e27\u0e22 \u0e22\u0e32 \u0e1e\u0e34\u0e29 \u0e41\u0e25\u0e30\u0e1c\u0e25\u0e40\u0e2a\u0e35\u0e22\u0e08\u0e32\u0e01\u0e2d\u0e32\u0e2b\u0e32\u0e23/\u0e19\u0e49\u0e33",
                    "- \u0e25\u0e14\u0e1c\u0e25\u0e40\u0e2a\u0e35\u0e22\u0e08\u0e32\u0e01\u0e22\u0e32 \u0e2d\u0e32\u0e2b\u0e32\u0e23 \u0e19\u0e49\u0e33 \u0e41\u0e25\u0e30 stimulant 1% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e25\u0e14\u0e04\u0e27\u0e32\u0e21\u0e41\u0e23\u0e07\u0e02\u0e2d\u0e07\u0e1e\u0e34\u0e29 1% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e40\u0e27\u0e25\u0e32\u0e22\u0e32\u0e41\u0e01\u0e49\u0e1b\u0e27\u0e14 0.6% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e43\u0e0a\u0e49\u0e22\u0e32/\u0e2d\u0e32\u0e2b\u0e32\u0e23\u0e17\u0e35\u0e48\u0e21\u0e35\u0e1c\u0e25\u0e23\u0e31\u0e01\u0e29\u0e32\u0e2b\u0e23\u0e37\u0e2d\u0e1a\u0e31\u0e1f");
            case METABOLISM -> simpleThai(lines,
                    "\u0e17\u0e33\u0e43\u0e2b\u0e49\u0e2d\u0e32\u0e2b\u0e32\u0e23\u0e41\u0e25\u0e30\u0e19\u0e49\u0e33\u0e43\u0e2b\u0e49\u0e1c\u0e25\u0e14\u0e35\u0e02\u0e36\u0e49\u0e19 \u0e41\u0e25\u0e30\u0e1c\u0e25\u0e40\u0e2a\u0e35\u0e22\u0e2d\u0e22\u0e39\u0e48\u0e2a\u0e31\u0e49\u0e19\u0e25\u0e07",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e1c\u0e25\u0e14\u0e35\u0e08\u0e32\u0e01\u0e2d\u0e32\u0e2b\u0e32\u0e23/\u0e19\u0e49\u0e33 1% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e25\u0e14\u0e40\u0e27\u0e25\u0e32\u0e1c\u0e25\u0e40\u0e2a\u0e35\u0e22 1% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- Elite: \u0e44\u0e21\u0e48\u0e23\u0e31\u0e1a\u0e14\u0e32\u0e40\u0e21\u0e08\u0e08\u0e32\u0e01\u0e2b\u0e34\u0e27\u0e2b\u0e23\u0e37\u0e2d\u0e02\u0e32\u0e14\u0e19\u0e49\u0e33",
                    "- \u0e01\u0e34\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23\u0e41\u0e25\u0e30\u0e14\u0e37\u0e48\u0e21\u0e19\u0e49\u0e33\u0e43\u0e19 raid");
            case STRENGTH -> simpleThai(lines,
                    "\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e19\u0e49\u0e33\u0e2b\u0e19\u0e31\u0e01\u0e17\u0e35\u0e48\u0e41\u0e1a\u0e01\u0e44\u0e14\u0e49 \u0e04\u0e27\u0e32\u0e21\u0e40\u0e23\u0e47\u0e27 \u0e1e\u0e25\u0e31\u0e07 melee \u0e41\u0e25\u0e30\u0e23\u0e30\u0e22\u0e30\u0e02\u0e27\u0e49\u0e32\u0e07",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e19\u0e49\u0e33\u0e2b\u0e19\u0e31\u0e01\u0e41\u0e1a\u0e01 0.6% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e04\u0e27\u0e32\u0e21\u0e40\u0e23\u0e47\u0e27/\u0e01\u0e23\u0e30\u0e42\u0e14\u0e14/\u0e23\u0e30\u0e22\u0e30\u0e02\u0e27\u0e49\u0e32\u0e07 0.4% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e25\u0e14\u0e2a\u0e15\u0e32\u0e21\u0e34\u0e19\u0e32\u0e15\u0e2d\u0e19\u0e40\u0e25\u0e47\u0e07 0.4% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e40\u0e14\u0e34\u0e19/\u0e27\u0e34\u0e48\u0e07\u0e15\u0e2d\u0e19 Overweight \u0e2b\u0e23\u0e37\u0e2d\u0e42\u0e08\u0e21\u0e15\u0e35 melee");
            case STRESS_RESISTANCE -> simpleThai(lines,
                    "\u0e17\u0e33\u0e43\u0e2b\u0e49\u0e17\u0e19\u0e04\u0e27\u0e32\u0e21\u0e40\u0e08\u0e47\u0e1a\u0e1b\u0e27\u0e14\u0e41\u0e25\u0e30\u0e2d\u0e32\u0e01\u0e32\u0e23\u0e2a\u0e31\u0e48\u0e19\u0e44\u0e14\u0e49\u0e14\u0e35\u0e02\u0e36\u0e49\u0e19",
                    "- \u0e25\u0e14\u0e42\u0e2d\u0e01\u0e32\u0e2a Pain Shock 1% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e25\u0e14\u0e41\u0e23\u0e07\u0e2a\u0e31\u0e48\u0e19 1.2% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- Elite: \u0e21\u0e35\u0e42\u0e2d\u0e01\u0e32\u0e2a\u0e21\u0e2d\u0e07\u0e02\u0e49\u0e32\u0e21 Pain Shock",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e08\u0e32\u0e01\u0e01\u0e32\u0e23\u0e2d\u0e22\u0e39\u0e48\u0e43\u0e19\u0e2d\u0e32\u0e01\u0e32\u0e23\u0e40\u0e08\u0e47\u0e1a\u0e2b\u0e23\u0e37\u0e2d\u0e42\u0e14\u0e19\u0e14\u0e32\u0e40\u0e21\u0e08");
            case VITALITY -> simpleThai(lines,
                    "\u0e25\u0e14\u0e42\u0e2d\u0e01\u0e32\u0e2a\u0e40\u0e25\u0e37\u0e2d\u0e14\u0e44\u0e2b\u0e25\u0e41\u0e25\u0e30\u0e0a\u0e48\u0e27\u0e22\u0e43\u0e2b\u0e49\u0e23\u0e2d\u0e14\u0e08\u0e32\u0e01\u0e01\u0e32\u0e23\u0e40\u0e2a\u0e35\u0e22 limb",
                    "- \u0e25\u0e14\u0e42\u0e2d\u0e01\u0e32\u0e2a\u0e40\u0e25\u0e37\u0e2d\u0e14\u0e44\u0e2b\u0e25 1.2% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e25\u0e14\u0e42\u0e2d\u0e01\u0e32\u0e2a\u0e15\u0e32\u0e22\u0e08\u0e32\u0e01 limb \u0e2b\u0e25\u0e38\u0e14 0.5% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- Elite: \u0e40\u0e25\u0e37\u0e2d\u0e14\u0e44\u0e2b\u0e25\u0e25\u0e14\u0e25\u0e07\u0e21\u0e32\u0e01",
                    "- \u0e23\u0e31\u0e01\u0e29\u0e32 bleed/fracture \u0e41\u0e25\u0e30\u0e23\u0e31\u0e1a\u0e14\u0e32\u0e40\u0e21\u0e08\u0e43\u0e19 raid");
            case AIM_DRILLS -> simpleThai(lines,
                    "\u0e0a\u0e48\u0e27\u0e22\u0e43\u0e2b\u0e49\u0e40\u0e02\u0e49\u0e32\u0e28\u0e39\u0e19\u0e22\u0e4c\u0e40\u0e23\u0e47\u0e27\u0e02\u0e36\u0e49\u0e19\u0e41\u0e25\u0e30\u0e25\u0e14\u0e40\u0e2a\u0e35\u0e22\u0e07\u0e15\u0e2d\u0e19\u0e40\u0e25\u0e47\u0e07",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e04\u0e27\u0e32\u0e21\u0e40\u0e23\u0e47\u0e27\u0e01\u0e32\u0e23\u0e40\u0e25\u0e47\u0e07 1% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e25\u0e14\u0e40\u0e2a\u0e35\u0e22\u0e07\u0e40\u0e25\u0e47\u0e07 1% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- Elite: \u0e40\u0e25\u0e47\u0e07\u0e19\u0e34\u0e48\u0e07\u0e02\u0e36\u0e49\u0e19",
                    "- \u0e22\u0e34\u0e07\u0e42\u0e14\u0e19\u0e40\u0e1b\u0e49\u0e32\u0e02\u0e13\u0e30\u0e01\u0e33\u0e25\u0e31\u0e07\u0e40\u0e25\u0e47\u0e07");
            case ASSAULT_RIFLES, BOLT_ACTION_RIFLES, PISTOLS, SHOTGUNS, SUBMACHINE_GUNS -> simpleThai(lines,
                    "\u0e17\u0e31\u0e01\u0e29\u0e30\u0e1b\u0e23\u0e30\u0e08\u0e33\u0e1b\u0e23\u0e30\u0e40\u0e20\u0e17\u0e1b\u0e37\u0e19 \u0e43\u0e0a\u0e49\u0e41\u0e25\u0e49\u0e27\u0e04\u0e25\u0e48\u0e2d\u0e07\u0e02\u0e36\u0e49\u0e19\u0e15\u0e32\u0e21\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e23\u0e35\u0e42\u0e2b\u0e25\u0e14\u0e40\u0e23\u0e47\u0e27\u0e02\u0e36\u0e49\u0e19",
                    "- \u0e2a\u0e25\u0e31\u0e1a\u0e2d\u0e32\u0e27\u0e38\u0e18\u0e40\u0e23\u0e47\u0e27\u0e02\u0e36\u0e49\u0e19",
                    "- \u0e25\u0e14 recoil \u0e41\u0e25\u0e30\u0e40\u0e1e\u0e34\u0e48\u0e21 ergonomics",
                    "- \u0e22\u0e34\u0e07\u0e42\u0e14\u0e19\u0e40\u0e1b\u0e49\u0e32\u0e2b\u0e23\u0e37\u0e2d\u0e23\u0e35\u0e42\u0e2b\u0e25\u0e14\u0e1b\u0e37\u0e19\u0e1b\u0e23\u0e30\u0e40\u0e20\u0e17\u0e19\u0e35\u0e49");
            case MELEE -> simpleThai(lines,
                    "\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e04\u0e27\u0e32\u0e21\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e01\u0e32\u0e23\u0e42\u0e08\u0e21\u0e15\u0e35\u0e23\u0e30\u0e22\u0e30\u0e1b\u0e23\u0e30\u0e0a\u0e34\u0e14",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e14\u0e32\u0e40\u0e21\u0e08 melee",
                    "- \u0e43\u0e0a\u0e49\u0e1e\u0e25\u0e31\u0e07\u0e07\u0e32\u0e19\u0e19\u0e49\u0e2d\u0e22\u0e25\u0e07\u0e15\u0e32\u0e21\u0e23\u0e30\u0e14\u0e31\u0e1a",
                    "- Elite: \u0e21\u0e35\u0e42\u0e2d\u0e01\u0e32\u0e2a\u0e15\u0e34\u0e14 critical",
                    "- \u0e42\u0e08\u0e21\u0e15\u0e35\u0e28\u0e31\u0e15\u0e23\u0e39\u0e14\u0e49\u0e27\u0e22\u0e2d\u0e32\u0e27\u0e38\u0e18 melee");
            case THROWABLES -> simpleThai(lines,
                    "\u0e17\u0e33\u0e43\u0e2b\u0e49\u0e02\u0e27\u0e49\u0e32\u0e07\u0e44\u0e01\u0e25\u0e02\u0e36\u0e49\u0e19 \u0e40\u0e23\u0e47\u0e27\u0e02\u0e36\u0e49\u0e19 \u0e41\u0e25\u0e30\u0e43\u0e0a\u0e49\u0e1e\u0e25\u0e31\u0e07\u0e07\u0e32\u0e19\u0e19\u0e49\u0e2d\u0e22\u0e25\u0e07",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e41\u0e23\u0e07\u0e02\u0e27\u0e49\u0e32\u0e07 0.5% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e25\u0e14\u0e1e\u0e25\u0e31\u0e07\u0e07\u0e32\u0e19\u0e17\u0e35\u0e48\u0e43\u0e0a\u0e49\u0e02\u0e27\u0e49\u0e32\u0e07 1% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- Elite: \u0e02\u0e27\u0e49\u0e32\u0e07\u0e44\u0e21\u0e48\u0e40\u0e2a\u0e35\u0e22\u0e1e\u0e25\u0e31\u0e07\u0e07\u0e32\u0e19",
                    "- \u0e02\u0e27\u0e49\u0e32\u0e07 grenade \u0e2b\u0e23\u0e37\u0e2d item throwable");
            case TROUBLESHOOTING -> simpleThai(lines,
                    "\u0e41\u0e01\u0e49\u0e1b\u0e37\u0e19\u0e02\u0e31\u0e14\u0e25\u0e33\u0e40\u0e23\u0e47\u0e27\u0e02\u0e36\u0e49\u0e19 \u0e41\u0e25\u0e30\u0e25\u0e14\u0e42\u0e2d\u0e01\u0e32\u0e2a\u0e02\u0e31\u0e14\u0e25\u0e33\u0e0b\u0e49\u0e33\u0e2b\u0e25\u0e31\u0e07\u0e41\u0e01\u0e49",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e04\u0e27\u0e32\u0e21\u0e40\u0e23\u0e47\u0e27\u0e41\u0e01\u0e49 malfunction 0.5% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- Elite: \u0e01\u0e31\u0e19\u0e02\u0e31\u0e14\u0e25\u0e33\u0e0b\u0e49\u0e33\u0e44\u0e14\u0e49\u0e14\u0e35\u0e02\u0e36\u0e49\u0e19",
                    "- \u0e25\u0e14\u0e40\u0e27\u0e25\u0e32\u0e17\u0e35\u0e48\u0e15\u0e49\u0e2d\u0e07\u0e40\u0e2a\u0e35\u0e22\u0e15\u0e2d\u0e19\u0e1b\u0e37\u0e19\u0e21\u0e35\u0e1b\u0e31\u0e0d\u0e2b\u0e32",
                    "- \u0e40\u0e04\u0e25\u0e35\u0e22\u0e23\u0e4c jam \u0e14\u0e49\u0e27\u0e22\u0e01\u0e32\u0e23 rack/inspect");
            case COVERT_MOVEMENT -> simpleThai(lines,
                    "\u0e25\u0e14\u0e40\u0e2a\u0e35\u0e22\u0e07\u0e01\u0e32\u0e23\u0e40\u0e04\u0e25\u0e37\u0e48\u0e2d\u0e19\u0e17\u0e35\u0e48\u0e41\u0e25\u0e30\u0e40\u0e2a\u0e35\u0e22\u0e07\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e15\u0e2d\u0e19\u0e25\u0e2d\u0e1a\u0e40\u0e23\u0e49\u0e19",
                    "- \u0e25\u0e14\u0e40\u0e2a\u0e35\u0e22\u0e07\u0e40\u0e17\u0e49\u0e32\u0e1a\u0e19\u0e1e\u0e37\u0e49\u0e19\u0e17\u0e31\u0e48\u0e27\u0e44\u0e1b 1.2% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e25\u0e14\u0e40\u0e2a\u0e35\u0e22\u0e07\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c 1.2% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e04\u0e27\u0e32\u0e21\u0e40\u0e23\u0e47\u0e27\u0e02\u0e13\u0e30 crouch",
                    "- \u0e40\u0e14\u0e34\u0e19 crouch \u0e2d\u0e22\u0e48\u0e32\u0e07\u0e15\u0e48\u0e2d\u0e40\u0e19\u0e37\u0e48\u0e2d\u0e07");
            case CRAFTING -> simpleThai(lines,
                    "\u0e17\u0e33\u0e43\u0e2b\u0e49\u0e04\u0e23\u0e32\u0e1f\u0e15\u0e4c\u0e43\u0e19 Hideout \u0e40\u0e23\u0e47\u0e27\u0e02\u0e36\u0e49\u0e19",
                    "- \u0e25\u0e14\u0e40\u0e27\u0e25\u0e32 craft/production 0.75% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- Elite: \u0e42\u0e0b\u0e19\u0e2b\u0e19\u0e36\u0e48\u0e07\u0e23\u0e31\u0e19\u0e44\u0e14\u0e49\u0e2a\u0e2d\u0e07 craft \u0e15\u0e48\u0e32\u0e07\u0e0a\u0e19\u0e34\u0e14\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e01\u0e31\u0e19",
                    "- \u0e04\u0e23\u0e32\u0e1f\u0e15\u0e4c item \u0e43\u0e19 Hideout",
                    "- \u0e17\u0e33 craft \u0e2a\u0e25\u0e31\u0e1a\u0e2a\u0e39\u0e15\u0e23\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e01\u0e47\u0e1a XP");
            case HEAVY_VESTS -> simpleThai(lines,
                    "\u0e25\u0e14\u0e42\u0e17\u0e29\u0e08\u0e32\u0e01\u0e40\u0e01\u0e23\u0e32\u0e30\u0e2b\u0e19\u0e31\u0e01\u0e41\u0e25\u0e30\u0e0a\u0e48\u0e27\u0e22\u0e43\u0e2b\u0e49\u0e0b\u0e48\u0e2d\u0e21\u0e40\u0e2a\u0e35\u0e22\u0e40\u0e1e\u0e14\u0e32\u0e19\u0e19\u0e49\u0e2d\u0e22\u0e25\u0e07",
                    "- \u0e25\u0e14\u0e42\u0e17\u0e29\u0e04\u0e27\u0e32\u0e21\u0e40\u0e23\u0e47\u0e27\u0e08\u0e32\u0e01\u0e40\u0e01\u0e23\u0e32\u0e30\u0e2b\u0e19\u0e31\u0e01",
                    "- \u0e25\u0e14 blunt damage \u0e1c\u0e48\u0e32\u0e19\u0e40\u0e01\u0e23\u0e32\u0e30\u0e2b\u0e19\u0e31\u0e01",
                    "- \u0e25\u0e14 wear \u0e15\u0e2d\u0e19\u0e0b\u0e48\u0e2d\u0e21\u0e40\u0e01\u0e23\u0e32\u0e30\u0e2b\u0e19\u0e31\u0e01",
                    "- \u0e23\u0e31\u0e1a\u0e14\u0e32\u0e40\u0e21\u0e08\u0e14\u0e49\u0e27\u0e22\u0e40\u0e01\u0e23\u0e32\u0e30\u0e2b\u0e19\u0e31\u0e01\u0e2b\u0e23\u0e37\u0e2d\u0e0b\u0e48\u0e2d\u0e21\u0e40\u0e01\u0e23\u0e32\u0e30\u0e2b\u0e19\u0e31\u0e01");
            case HIDEOUT_MANAGEMENT -> simpleThai(lines,
                    "\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e1b\u0e23\u0e30\u0e2a\u0e34\u0e17\u0e18\u0e34\u0e20\u0e32\u0e1e bonus \u0e41\u0e25\u0e30\u0e25\u0e14\u0e01\u0e32\u0e23\u0e43\u0e0a\u0e49 resource \u0e43\u0e19 Hideout",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21 bonus \u0e08\u0e32\u0e01 hideout zone 1% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e25\u0e14\u0e01\u0e32\u0e23\u0e43\u0e0a\u0e49 fuel/filter/resource 0.5% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- Elite: \u0e40\u0e1e\u0e34\u0e48\u0e21 slot resource +2 \u0e43\u0e19\u0e23\u0e30\u0e1a\u0e1a\u0e17\u0e35\u0e48\u0e23\u0e2d\u0e07\u0e23\u0e31\u0e1a",
                    "- \u0e2d\u0e31\u0e1b\u0e40\u0e01\u0e23\u0e14 module \u0e41\u0e25\u0e30\u0e17\u0e33 craft");
            case LIGHT_VESTS -> simpleThai(lines,
                    "\u0e25\u0e14\u0e42\u0e17\u0e29\u0e08\u0e32\u0e01\u0e40\u0e01\u0e23\u0e32\u0e30\u0e40\u0e1a\u0e32\u0e41\u0e25\u0e30\u0e0a\u0e48\u0e27\u0e22\u0e23\u0e31\u0e1a melee/bleed \u0e44\u0e14\u0e49\u0e14\u0e35\u0e02\u0e36\u0e49\u0e19",
                    "- \u0e25\u0e14\u0e42\u0e17\u0e29\u0e04\u0e27\u0e32\u0e21\u0e40\u0e23\u0e47\u0e27\u0e08\u0e32\u0e01\u0e40\u0e01\u0e23\u0e32\u0e30\u0e40\u0e1a\u0e32",
                    "- \u0e25\u0e14\u0e14\u0e32\u0e40\u0e21\u0e08 melee \u0e1c\u0e48\u0e32\u0e19\u0e40\u0e01\u0e23\u0e32\u0e30\u0e40\u0e1a\u0e32",
                    "- \u0e25\u0e14 wear \u0e15\u0e2d\u0e19\u0e0b\u0e48\u0e2d\u0e21\u0e40\u0e01\u0e23\u0e32\u0e30\u0e40\u0e1a\u0e32",
                    "- \u0e23\u0e31\u0e1a\u0e14\u0e32\u0e40\u0e21\u0e08\u0e14\u0e49\u0e27\u0e22\u0e40\u0e01\u0e23\u0e32\u0e30\u0e40\u0e1a\u0e32\u0e2b\u0e23\u0e37\u0e2d\u0e0b\u0e48\u0e2d\u0e21\u0e40\u0e01\u0e23\u0e32\u0e30\u0e40\u0e1a\u0e32");
            case SEARCH -> simpleThai(lines,
                    "\u0e04\u0e49\u0e19 loot \u0e44\u0e14\u0e49\u0e40\u0e23\u0e47\u0e27\u0e02\u0e36\u0e49\u0e19 \u0e41\u0e25\u0e30\u0e23\u0e30\u0e14\u0e31\u0e1a\u0e2a\u0e39\u0e07\u0e04\u0e49\u0e19\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e01\u0e31\u0e19\u0e44\u0e14\u0e49\u0e21\u0e32\u0e01\u0e02\u0e36\u0e49\u0e19",
                    "- \u0e04\u0e27\u0e32\u0e21\u0e40\u0e23\u0e47\u0e27\u0e04\u0e49\u0e19\u0e04\u0e39\u0e13\u0e23\u0e27\u0e21\u0e01\u0e31\u0e1a Attention",
                    "- Elite: \u0e04\u0e49\u0e19\u0e44\u0e14\u0e49\u0e2a\u0e2d\u0e07 container \u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e01\u0e31\u0e19",
                    "- \u0e40\u0e1b\u0e34\u0e14 loot containers \u0e41\u0e25\u0e30\u0e04\u0e49\u0e19\u0e28\u0e1e",
                    "- \u0e2b\u0e22\u0e34\u0e1a item \u0e17\u0e35\u0e48 reveal \u0e41\u0e25\u0e49\u0e27\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e1e\u0e34\u0e48\u0e21 Attention \u0e14\u0e49\u0e27\u0e22");
            case SURGERY -> simpleThai(lines,
                    "\u0e1c\u0e48\u0e32\u0e15\u0e31\u0e14\u0e40\u0e23\u0e47\u0e27\u0e02\u0e36\u0e49\u0e19\u0e41\u0e25\u0e30\u0e40\u0e2a\u0e35\u0e22 Max HP \u0e2b\u0e25\u0e31\u0e07\u0e0b\u0e48\u0e2d\u0e21 limb \u0e19\u0e49\u0e2d\u0e22\u0e25\u0e07",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e04\u0e27\u0e32\u0e21\u0e40\u0e23\u0e47\u0e27\u0e1c\u0e48\u0e32\u0e15\u0e31\u0e14 0.4% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e25\u0e14\u0e42\u0e17\u0e29 HP \u0e08\u0e32\u0e01 surgery 1% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- Elite: \u0e44\u0e21\u0e48\u0e21\u0e35\u0e42\u0e17\u0e29 HP \u0e41\u0e25\u0e30 limb \u0e01\u0e25\u0e31\u0e1a\u0e21\u0e32\u0e40\u0e15\u0e47\u0e21",
                    "- \u0e43\u0e0a\u0e49 CMS \u0e2b\u0e23\u0e37\u0e2d Surv12 \u0e01\u0e31\u0e1a limb \u0e17\u0e35\u0e48\u0e14\u0e33");
            case WEAPON_MAINTENANCE -> simpleThai(lines,
                    "\u0e1b\u0e37\u0e19\u0e2a\u0e36\u0e01\u0e0a\u0e49\u0e32\u0e25\u0e07 \u0e41\u0e25\u0e30\u0e0b\u0e48\u0e2d\u0e21\u0e41\u0e25\u0e49\u0e27\u0e40\u0e2a\u0e35\u0e22 condition ceiling \u0e19\u0e49\u0e2d\u0e22\u0e25\u0e07",
                    "- \u0e25\u0e14 wear \u0e15\u0e2d\u0e19\u0e22\u0e34\u0e07 0.5% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e25\u0e14 wear \u0e15\u0e2d\u0e19\u0e0b\u0e48\u0e2d\u0e21\u0e2d\u0e32\u0e27\u0e38\u0e18 1% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25",
                    "- \u0e40\u0e25\u0e40\u0e27\u0e25 3+: repair \u0e21\u0e35\u0e42\u0e2d\u0e01\u0e32\u0e2a\u0e44\u0e14\u0e49 enhancement",
                    "- \u0e22\u0e34\u0e07\u0e1b\u0e37\u0e19\u0e41\u0e25\u0e30\u0e0b\u0e48\u0e2d\u0e21\u0e1b\u0e37\u0e19\u0e17\u0e35\u0e48 durability \u0e25\u0e14");
            case ATTENTION -> simpleThai(lines,
                    "\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e04\u0e27\u0e32\u0e21\u0e40\u0e23\u0e47\u0e27\u0e43\u0e19\u0e01\u0e32\u0e23\u0e04\u0e49\u0e19 container \u0e17\u0e38\u0e01\u0e0a\u0e19\u0e34\u0e14",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e04\u0e27\u0e32\u0e21\u0e40\u0e23\u0e47\u0e27\u0e04\u0e49\u0e19 loot 2% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25 -> +100% \u0e17\u0e35\u0e48 Elite",
                    "- \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e04\u0e27\u0e32\u0e21\u0e40\u0e23\u0e47\u0e27\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e44\u0e2d\u0e40\u0e17\u0e21 2% \u0e15\u0e48\u0e2d\u0e40\u0e25\u0e40\u0e27\u0e25 -> +100% \u0e17\u0e35\u0e48 Elite",
                    "- Elite: EXP \u0e08\u0e32\u0e01\u0e01\u0e32\u0e23\u0e40\u0e01\u0e47\u0e1a\u0e02\u0e2d\u0e07\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e40\u0e1b\u0e47\u0e19\u0e2a\u0e2d\u0e07\u0e40\u0e17\u0e48\u0e32 \u0e41\u0e25\u0e30\u0e21\u0e35\u0e42\u0e2d\u0e01\u0e32\u0e2a 50% \u0e40\u0e08\u0e2d\u0e44\u0e2d\u0e40\u0e17\u0e21\u0e17\u0e31\u0e19\u0e17\u0e35",
                    "- \u0e2b\u0e22\u0e34\u0e1a loose loot \u0e41\u0e25\u0e30\u0e40\u0e1b\u0e34\u0e14\u0e40\u0e1c\u0e22\u0e02\u0e2d\u0e07\u0e43\u0e19 loot container (Hideout: \u0e40\u0e25\u0e40\u0e27\u0e25 3 \u0e43\u0e0a\u0e49\u0e01\u0e31\u0e1a Intelligence Center 2 \u0e41\u0e25\u0e30 Water Collector 2)");
            default -> simpleThai(lines,
                    "\u0e2a\u0e01\u0e34\u0e25\u0e19\u0e35\u0e49\u0e22\u0e31\u0e07\u0e43\u0e0a\u0e49\u0e23\u0e30\u0e1a\u0e1a\u0e1e\u0e37\u0e49\u0e19\u0e10\u0e32\u0e19\u0e02\u0e2d\u0e07\u0e40\u0e25\u0e40\u0e27\u0e25\u0e41\u0e25\u0e30 XP",
                    "- \u0e23\u0e32\u0e22\u0e25\u0e30\u0e40\u0e2d\u0e35\u0e22\u0e14 gameplay \u0e40\u0e09\u0e1e\u0e32\u0e30\u0e17\u0e32\u0e07\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49\u0e41\u0e22\u0e01\u0e41\u0e2a\u0e14\u0e07",
                    "- \u0e43\u0e0a\u0e49\u0e01\u0e32\u0e23\u0e01\u0e23\u0e30\u0e17\u0e33\u0e17\u0e35\u0e48\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27\u0e02\u0e49\u0e2d\u0e07\u0e01\u0e31\u0e1a\u0e2a\u0e01\u0e34\u0e25\u0e19\u0e35\u0e49\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e1e\u0e34\u0e48\u0e21 XP",
                    "- \u0e40\u0e25\u0e40\u0e27\u0e25\u0e2a\u0e39\u0e07\u0e02\u0e36\u0e49\u0e19\u0e08\u0e30\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e1c\u0e25\u0e23\u0e27\u0e21\u0e15\u0e32\u0e21\u0e04\u0e48\u0e32\u0e1b\u0e31\u0e08\u0e08\u0e38\u0e1a\u0e31\u0e19",
                    "- \u0e23\u0e30\u0e1a\u0e1a\u0e08\u0e30 sync \u0e04\u0e48\u0e32 skill \u0e08\u0e32\u0e01 server");
        }
    }

    private void simpleThai(List<Component> lines, String description, String effect1, String effect2, String effect3, String raise) {
        lines.add(gray(description));
        thaiSection(lines, "\u0e1c\u0e25");
        lines.add(gray(effect1));
        lines.add(gray(effect2));
        lines.add(gold(effect3));
        thaiSection(lines, "\u0e27\u0e34\u0e18\u0e35\u0e40\u0e1e\u0e34\u0e48\u0e21");
        lines.add(gray(raise));
    }

    private void thaiSection(List<Component> lines, String title) {
        lines.add(Component.empty());
        lines.add(Component.literal(title).withStyle(ChatFormatting.GOLD));
    }

    private Component gray(String text) {
        return Component.literal(text).withStyle(ChatFormatting.GRAY);
    }

    private Component gold(String text) {
        return Component.literal(text).withStyle(ChatFormatting.GOLD);
    }

    /**
     * Each section here opens with an empty Component as a blank spacer, followed by a gold
     * heading. Bullets are gray and Elite bullets gold. The bracketed totals equal the per-level
     * rate times 50: 1% gives 50%, 0.6% gives 30%, 2% gives 100%. The Elite stamina bullet adds 20
     * to the 50 for the 70 it states. These literals bypass I18n, so they appear in English under
     * every language.
     */
    private void appendEnduranceDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Governs your stamina pool, how fast running and jumping drain it,").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("and how long you can hold your breath while aiming.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Hideout").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Level 1 needed for Heating level 2").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Level 2 needed for Security level 2").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases stamina (1% per level -> +50% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces jump stamina drain (0.6% per level -> -30% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases breath holding (2% per level -> +100% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces breath recovery time (1% per level -> -50% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Increases stamina (+20% -> +70% total)").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: Increased arm endurance").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: Breathing is independent of energy").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Sprint and walk while not overweight").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Complete quick time events in the hideout Gym").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Swift One and A Life Lesson").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Stay under the weight limit and sprint between fights").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Overweight movement trains Strength instead").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Carry-weight buffs can keep heavier kits under the limit").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Same section order as the Endurance block, without a Hideout section. Its percentage pairs
     * also scale by 50: 1.2% gives 60%, 0.6% gives 30%, 1% gives 50%.
     */
    private void appendCovertMovementDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Quieter footsteps and faster sneaking. Elite makes every surface equally quiet.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Reduces footstep noise on common surfaces (1.2% per level -> -60%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces footstep noise on uncommon surfaces (0.6% per level -> -30%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases covert movement speed (1% per level -> +50%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces weapon and equipment noise (1.2% per level -> -60%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Covert movement is equally quiet on all surfaces").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Move slowly while crouched").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest reward: Profitable Venture").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Sneak during quiet indoor stretches").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Pause periodically so movement progress is credited cleanly").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Uses a combined "Hideout / Quest" heading for its two requirement bullets before Effects.
     * Rates follow the times-50 pattern: 1.2% gives 60%, and 0.6% gives 30% for both energy and
     * hydration.
     */
    private void appendHealthDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Reduces fracture chance and slows energy and hydration drain.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Levels passively from other physical skills.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Hideout / Quest").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Level 2 needed for Medstation level 2").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Level 10 needed for Athlete").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Reduces limb fracture chance (1.2% per level -> -60% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces energy consumption (0.6% per level -> -30% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces dehydration rate (0.6% per level -> -30% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Damage absorption").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Gains 25% of points earned in Endurance, Strength, or Vitality").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: An Apple a Day Keeps the Doctor Away and Get a Foothold").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Level Endurance, Strength, and Vitality").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards are the only direct boost").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Long effect bullets are split in two. The rate sits on its own gray line starting with two
     * spaces, so it reads as a continuation of the bullet above rather than a new one. Rates are
     * 1% to 50% twice and 0.6% to 30%, and the block has two gold Elite lines.
     */
    private void appendImmunityDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Softens negative effects from stims, food, water, and poisons,").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("and stretches painkiller duration.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Reduces negative effects from stims, food, and water").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("  (1% per level -> -50% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces poison effect strength").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("  (1% per level -> -50% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases painkiller action time").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("  (0.6% per level -> +30% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: 90% chance to ignore negative food/stim effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: 90% chance to be immune to poisons").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Survive negative effects from stims and provisions").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- XP is awarded when the debuff ends").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Crisis, Relentless, and Get a Foothold").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Use short, reliable negative consumable effects").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Let long hydration debuffs run with extra drinks").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Use debuffs early; extraction cuts remaining duration").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- High Metabolism can shorten debuffs and reduce gains").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Uses the same split-line style as the Immunity block for its two rate bullets, both 1% to
     * 50%. It has a single gold Elite line.
     */
    private void appendMetabolismDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Makes food and drink more effective and shortens negative effects.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Usually the first skill players max out.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases food and drink positive effects").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("  (1% per level -> +50% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces negative effect time from stims, food, and water").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("  (1% per level -> -50% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: No damage from exhaustion or dehydration").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Restore energy and hydration in raid").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Points scale with amount restored").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Junkie and A Life Lesson").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Carry food into raid instead of eating in stash").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Create room with draining painkillers, then refill before extract").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Use hydration-draining food, then drink water").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Six gray effect bullets are followed by two gold Elite lines. Percentage totals follow rate
     * times 50 (0.4% to 20%, 0.6% to 30%), while the carry-weight bullet ends in an absolute
     * figure instead of a percentage.
     */
    private void appendStrengthDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Carry more, sprint faster, jump higher, throw farther, and hit harder.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("One of the most impactful physical skills.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases carry weight (0.6% per level -> 100 kg at Elite)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases movement and sprint speed (0.4% per level -> +20%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases jump height (0.4% per level -> +20%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases throw distance (0.4% per level -> +20%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases melee strike power (0.6% per level -> +30%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces stamina drain while aiming (0.4% per level -> -20%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Sling/back weapons do not count toward weight").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: 50% chance for critical melee damage").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Walk or sprint while overweight").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Throw grenades and land melee hits").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Complete quick time events in the hideout Gym").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Escort and A Life Lesson").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Run raids while overweight").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Use dense items like ammo stacks to reach the limit").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Throw cheap grenades during quiet moments").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Quest rewards are listed over two gray bullets with the same prefix. Rates are 1% to 50% and
     * 1.2% to 60%, followed by one gold Elite line.
     */
    private void appendStressResistanceDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Lowers pain shock chance and steadies tremors.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Elite unlocks Berserk mode.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Reduces pain shock chance (1% per level -> -50%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces tremor oscillation (1.2% per level -> -60%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Unlocks Berserk mode").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Being low on health grants points over time").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Pain debuffs grant points").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Psycho Sniper, Cold Blooded, Wounded Beast").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Swift One, Profitable Venture, Get a Foothold").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Fight often and heal late").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Repeated pain debuffs add up across raids").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Save quest reward levels until level 9+").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Three gold Elite lines follow the rate bullets, and the bleeding rate scales 1.2% to 60%.
     * Nothing in this block reads SkillData, so the same lines show at every level.
     */
    private void appendVitalityDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Fewer bleeds and a lower chance of dying outright when a limb is destroyed.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Elite makes all bleeding stop on its own.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Reduces bleeding chance (1.2% per level -> -60%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces death chance from losing a limb (0.5% per level -> -20%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Health regenerates during combat").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: Light bleeds stop after 20 seconds").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: Heavy bleeds stop after 30 seconds").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Taking damage grants points").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Each bloodloss grants points").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Ambulance, Crisis, and Get a Foothold").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Aggressive play levels this naturally").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Sustained chip damage and bleeds add progress").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Levels alongside Surgery when repairing destroyed limbs").withStyle(ChatFormatting.GRAY));
    }

    /**
     * The shortest effect list: two rate bullets (1% to 50% each) and two gold Elite lines, then
     * How to raise and Fastest Way to Level.
     */
    private void appendAimDrillsDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Faster and quieter aiming down sights across every weapon.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases aiming speed (1% per level -> +50%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces aiming sound (1% per level -> -50%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: No hand shake from stamina for 2s after aiming").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: Reduced tremor/fracture shake for 2s after aiming").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Land hits while aiming down sights").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Intimidator, Profitable Venture, Consolation Prize").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- ADS before shooting, even at close range").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Scav-dense raids provide steady ADS hits").withStyle(ChatFormatting.GRAY));
    }

    /**
     * The Effects and Elite lines match the bolt-action, pistol, shotgun and submachine gun blocks
     * word for word: 0.4% to 20%, 0.8% to 40%, 0.3% to 15%, 0.2% to 10%. Only Description, How to
     * raise and Fastest Way differ, so changing a shared weapon figure means editing all five
     * blocks.
     */
    private void appendAssaultRiflesDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Better handling, less recoil, and faster reloads for assault rifles and carbines.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases reload speed (0.4% per level -> +20%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases weapon switching speed (0.8% per level -> +40%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces weapon recoil (0.3% per level -> -15%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Improves weapon ergonomics (0.2% per level -> +10%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Steady aim for first 3 seconds at any stamina").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: Doubles weapon mastery gain").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Land hits with assault rifles or carbines").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reload and cycle assault rifles or carbines").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Intimidator, The Cleaner, Consolation Prize").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Main assault rifles through normal raids for steady progress").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Top-loadable rifles gain reload progress per round").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Cheap ammo reload practice is the fastest low-risk route").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Weapon block with the shared effect and Elite lines. Its Description and Fastest Way
     * sections name some of the same quests, so a rename has to touch both.
     */
    private void appendBoltActionRiflesDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Handling skill for bolt-actions. Several quests require it, including Wet Job Part 6.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases reload speed (0.4% per level -> +20%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases weapon switching speed (0.8% per level -> +40%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces weapon recoil (0.3% per level -> -15%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Improves weapon ergonomics (0.2% per level -> +10%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Steady aim for first 3 seconds at any stamina").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: Doubles weapon mastery gain").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Land hits with bolt-action rifles").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reload and cycle the action of bolt-actions").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: A Shooter Born in Heaven, Mentor, Tarkov Shooter Part 8, Psycho Sniper").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Run the Tarkov Shooter chain with a Mosin").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Cycle the bolt and partial reload between fights").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Start early for Wet Job Part 6, Psycho Sniper, and Make an Impression").withStyle(ChatFormatting.GRAY));
    }

    /**
     * The Effects section holds no numeric rates. It has two gray bullets and one gold Elite line,
     * all stated as text only.
     */
    private void appendMeleeDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Melee weapon handling.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Its listed effects are placeholders with no current function.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Listed handling effects currently do nothing").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Melee hits also train Strength").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: No functional elite perk at present").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Land melee hits").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Escort and Consolation Prize").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Melee is better treated as Strength training than a goal").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Uses the shared weapon effect lines. How to raise folds hits, reloads and cycling into a
     * single bullet.
     */
    private void appendPistolsDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Handling skill for pistols.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases reload speed (0.4% per level -> +20%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases weapon switching speed (0.8% per level -> +40%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces weapon recoil (0.3% per level -> -15%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Improves weapon ergonomics (0.2% per level -> +10%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Steady aim for first 3 seconds at any stamina").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: Doubles weapon mastery gain").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Land hits, reload, and cycle pistols").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Escort and Consolation Prize").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Pistol-run scav farming: cheap, low-risk hits and reloads").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Cycling mags during quiet raids adds progress").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Uses the shared weapon effect lines. Its Fastest Way section has three bullets where the
     * pistol block has two.
     */
    private void appendShotgunsDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Handling skill for shotguns.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases reload speed (0.4% per level -> +20%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases weapon switching speed (0.8% per level -> +40%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces weapon recoil (0.3% per level -> -15%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Improves weapon ergonomics (0.2% per level -> +10%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Steady aim for first 3 seconds at any stamina").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: Doubles weapon mastery gain").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Land hits, reload, and cycle shotguns").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Night Sweep and Consolation Prize").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Tube-fed shotguns gain reload progress per shell").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Top up the tube after each fight for quick reload points").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Pairs well with shotgun kill quests").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Uses the shared weapon effect lines; it differs from the other weapon blocks only in
     * Description, the raise bullets and the two Fastest Way bullets.
     */
    private void appendSubmachineGunsDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Handling skill for SMGs.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases reload speed (0.4% per level -> +20%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases weapon switching speed (0.8% per level -> +40%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces weapon recoil (0.3% per level -> -15%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Improves weapon ergonomics (0.2% per level -> +10%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Steady aim for first 3 seconds at any stamina").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: Doubles weapon mastery gain").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Land hits, reload, and cycle submachine guns").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: The Cleaner and Consolation Prize").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- High fire rate means lots of hits per fight").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Budget SMG scav runs train it quickly").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Rates are 0.5% to 25% and 1% to 50%. The throw-speed bullet carries no figure, and two gold
     * Elite lines follow.
     */
    private void appendThrowablesDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Throw grenades farther with less stamina. Elite makes throws free.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases throw strength (0.5% per level -> +25%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces required throw energy (1% per level -> -50%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases throw speed").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Throwing costs no energy").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: Fatigue no longer affects throw accuracy").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Throw grenades of any kind").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest reward: Consolation Prize").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Cheap smokes and stun grenades count like expensive frags").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Throwing also trains Strength").withStyle(ChatFormatting.GRAY));
    }

    /**
     * A single rate bullet (0.5% to 25%) and two gold Elite lines. The quest list fits into one
     * bullet.
     */
    private void appendTroubleshootingDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Fix weapon malfunctions faster. Elite halves repeat malfunction chances.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases malfunction fixing speed (0.5% per level -> +25%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Malfunction type is identified without examining").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: 50% lower chance of repeat malfunctions after fixing one").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Fix weapon malfunctions in raid").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Safety Guarantee, Never Too Late To Learn, Consolation Prize").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Worn weapons and cheap ammo generate malfunctions naturally").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Each successful fix grants progress").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Both rate bullets give 0.75% per level and -37.5% at Elite, which is 0.75 × 50. The quest
     * rewards form one long bullet.
     */
    private void appendCraftingDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Shortens hideout production times. Elite lets each zone run two different crafts.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Reduces item crafting time (0.75% per level -> -37.5% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces cyclic production time except Bitcoin Farm (0.75% per level -> -37.5% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Craft two different items in one zone at the same time").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Complete hideout crafts").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Bonus progress when alternating recipes in the same module").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: The Courier, The Huntsman Path - Relentless, Never Too Late To Learn, Profit Retention").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Alternate two cheap recipes in each hideout module").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Keep every station crafting around the clock").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Besides 0.5% to 25%, 0.4% to 20% and 1% to 50%, it adds a gray "From level 3" bullet and
     * three gold Elite lines. The light-vest block uses the same layout with different figures.
     */
    private void appendHeavyVestsDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Less speed penalty and blunt damage in heavy armor.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Heavy materials: Steel, Ceramic, Combined Materials, Titan.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Reduces movement speed penalty in heavy armor (0.5% per level -> -25%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces blunt damage through heavy armor (0.4% per level -> -20%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces wear from repair kits (1% per level -> -50%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- From level 3: repair enhancement chance scales up").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Chance to deflect a bullet off heavy armor").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: 50% chance a repair applies no wear").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: Unlocks rare damage-reduction enhancements").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Repair heavy armor with repair kits").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Take durability damage on equipped heavy armor").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest reward: Safety Guarantee").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Repair your own heavy armor with kits").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Hover armor material to tell heavy from light").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Two Description lines, rates of 1% to 50% and 0.5% to 25%, two gold Elite lines, and four
     * How to raise bullets.
     */
    private void appendHideoutManagementDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Boosts hideout zone bonuses and slows fuel and filter consumption.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Elite adds resource slots where those systems are modeled.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases percentage bonuses from hideout zones (1% per level -> +50%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces fuel, air filter, and water filter consumption (0.5% per level -> -25%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: +2 slots each for fuel canisters, water filters, and air filters").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: +2 to Bitcoin Farm coin storage limit").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Finish hideout crafts").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Upgrade hideout modules").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Use Scav Case and spend resources in the hideout").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: The Choice, Never Too Late To Learn, Profit Retention").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Module upgrades are worth about 15 finished crafts").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Keep crafts running while upgrading modules").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Library does not boost Hideout Management gains").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Same structure as the heavy-vest block. Rates are 0.6% to 30% twice and 0.8% to 40%.
     */
    private void appendLightVestsDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Better mobility and less melee damage in light armor.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Light materials: Aramid, Aluminium, UHMWPE.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Reduces movement speed penalty in light armor (0.6% per level -> -30%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces melee damage through light armor (0.6% per level -> -30%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces wear from repair kits (0.8% per level -> -40%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- From level 3: repair enhancement chance scales up").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Covered body parts cannot bleed").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: 50% chance a repair applies no wear").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: Unlocks rare damage-reduction enhancements").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Repair light armor with repair kits").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Take durability damage on equipped light armor").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest reward: Safety Guarantee").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Light armor earns durability-damage progress twice as fast").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Self-repair with kits to stack repair progress").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Has a Hideout section before Effects, as the Endurance block does. Both rates are 2% to
     * 100%.
     */
    private void appendAttentionDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Attention increases the looting speed of various containers.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Hideout").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Level 3 is required for Intelligence Center level 2").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Level 3 is required for Water Collector level 2").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases looting speed (2% per level -> +100%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Increases item examination speed (2% per level -> +100%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Doubles your looting EXP").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: 50% chance to instantly find an item in a container").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Picking up loose loot").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Uncovering loot in loot containers").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: Silent Caliber, Profitable Venture").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Search every container you pass and pick the slots clean").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Stash-run routes train Attention, Search, and Perception together").withStyle(ChatFormatting.GRAY));
    }

    /**
     * A single rate bullet (1% to 50%). Its How to raise section ends with a level requirement
     * bullet before the Fastest Way section.
     */
    private void appendSearchDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("The looting skill. Its speed bonus stacks on top of Attention's.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Elite lets you search two containers at the same time.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Listed search speed increase (1% per level -> +50%)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Search speed stacks with Attention's own looting speed").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Search two containers at the same time").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Search loot containers and corpses").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Pick up loose loot").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest reward: Profit Retention").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Level 9 is required for Scavenger").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Loot everything you pass, even trash containers").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Stash-run routes train Search, Attention, and Perception together").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Rates are 0.4% to 20% and 1% to 50%. The first Elite line adds 20 to the 20 for the 40 total
     * it states.
     */
    private void appendSurgeryDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Faster field surgery with a smaller HP penalty.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Elite restores surgically repaired limbs to full health.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Increases surgery speed (0.4% per level -> +20% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces surgery HP penalty (1% per level -> -50% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: Extra +20% surgery speed (+40% total)").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: HP penalty removed; limbs return full").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Use CMS or Surv12 on blacked-out limbs").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Quest rewards: The Survivalist Path - Combat Medic, Crisis, Get a Foothold").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Repair blacked limbs before extracting").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Training damage also raises Vitality").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Rates are 0.5% to 25% and 1% to 50%. The level-3 enhancement point appears both in the
     * Description and as an Effects bullet, so both lines need editing together.
     */
    private void appendWeaponMaintenanceDetails(List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Description").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Guns wear slower and lose less maximum condition when repaired.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("From level 3, weapon repairs can roll spread and malfunction enhancements.").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Effects").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Reduces gun wear while shooting (0.5% per level -> -25% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Reduces wear during weapon repairs (1% per level -> -50% at Elite Level)").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Level 3+: repairs can add reduced spread and malfunction enhancements").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Elite Level: 50% reduced wear chance when using repair kits").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Elite Level: rare enhancement rolls improve spread and malfunction chance").withStyle(ChatFormatting.GOLD));
        lines.add(Component.empty());
        lines.add(Component.literal("How to raise").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Fire weapons and keep them running").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Repair damaged guns with weapon repair kits").withStyle(ChatFormatting.GRAY));
        lines.add(Component.empty());
        lines.add(Component.literal("Fastest Way to Level").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("- Repair worn guns instead of selling them").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("- Bring raid-used weapons back to condition between raids").withStyle(ChatFormatting.GRAY));
    }

    // ---- input ----------------------------------------------------------

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Recomputes listTop, viewH and maxScroll with the same constants as render: pad 6, title
        // offset lineHeight + 11, bottom margin 10. If one side changes and the other does not,
        // the scroll limit disagrees with the drawn view.
        HubLayout L = layout();
        int pad = 6;
        int top = L.contentY() + pad;
        int listTop = top + Minecraft.getInstance().font.lineHeight + 11;
        int viewH = (L.contentY() + L.contentH() - 10) - listTop;
        int maxScroll = Math.max(0, contentHeight() - viewH);
        // Each wheel unit moves 28 pixels, and a positive scrollY (wheel up) lowers the offset.
        // From 0 with scrollY = -1 the offset becomes 28, clamped to maxScroll. scrollX is
        // ignored.
        scrollOffset = Math.max(0, Math.min(scrollOffset - scrollY * 28, maxScroll));
        // Returns true wherever the cursor is, so the scroll is reported as handled even outside
        // the list area.
        return true;
    }

    /**
     * Clicks are not handled. Returning false leaves them to the host.
     */
    @Override public boolean mouseClicked(double mx, double my, int button) { return false; }
    /**
     * Keys pass through unhandled, returning false so the host can act on them.
     */
    @Override public boolean keyPressed(int key, int scan, int mods) { return false; }
    /**
     * Mouse releases are not handled, so false is returned.
     */
    @Override public boolean mouseReleased(double mx, double my, int button) { return false; }
    /**
     * Drags are not handled; the scrollbar is drawn only and cannot be dragged.
     */
    @Override public boolean mouseDragged(double mx, double my, int button, double dx, double dy) { return false; }
    /**
     * Nothing is released on deactivation. scrollOffset keeps its value until init runs again.
     */
    @Override public void onDeactivate() { }
}
