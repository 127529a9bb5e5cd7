/*
 * Draws the hub's deployment tab each frame and turns left clicks on it into a map selection or a
 * move to the lobby screen. Both render and mouseClicked rebuild the column geometry from the
 * host's layout through board(). Row and button positions in the drawing code and the hit-testing
 * code must therefore change together. The selected map lives on the host and is read back through
 * the render context, and an unknown id falls back to the first map. Readiness, the loadout slots
 * and the start gate all read the character held in ClientPlayerData, while the location strip
 * reads the client world's clock and weather.
 */
package syvilor.client.screen.hub.panels;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientItemActionSounds;
import syvilor.client.ExtractionClientData;
import syvilor.client.screen.LobbyScreen;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.client.screen.hub.HubRenderContext;
import syvilor.client.screen.hub.HubSquadRenderer;
import syvilor.config.MatchConfig;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.reputation.ReputationData;

import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * PLAY tab — deployment screen in three columns: current location, operator and
 * loadout on the left, the squad with a readiness block in the centre, and the
 * map list with the start button on the right.
 */
public final class HubPlayPanel implements HubContentPanel {

    /** A map shown in the list; locked maps are shown but cannot be selected. */
    private record MapEntry(String id, String langKey, String players, boolean unlocked) {}

    // Raid duration in minutes from the match config; falls back to a default
    // while the config is not loaded yet.
    private static String raidMinutes() {
        // Worked example: the fallback of 2100 seconds gives 2100 / 60.0 = 35.0, shown as "35"; a
        // config value of 1830 gives 30.5, which Math.round turns into "31".
        int seconds;
        try {
            // Only IllegalStateException is caught here; any other exception from the config
            // propagates into rendering.
            seconds = MatchConfig.getDefaultRaidTimerSeconds();
        } catch (IllegalStateException notLoaded) {
            seconds = 2100;
        }
        return String.valueOf(Math.round(seconds / 60.0f));
    }

    /**
     * Array order sets the top-to-bottom order of the list rows and of click hit-testing, and the
     * first entry is the fallback in selectedEntry. The id goes to the host and the lobby, langKey
     * picks the translation keys and the preview texture, and players is shown as written.
     */
    private static final MapEntry[] MAPS = new MapEntry[] {
            new MapEntry("Skadowsky", "skadowsky", "4-8", true),
            new MapEntry("Customs", "customs", "4-8", true),
            new MapEntry("Factory", "factory", "4-8", false)
    };

    /** Map preview textures and their size. */
    private static final int PREVIEW_W = 1920;
    /**
     * drawPreviewCrop takes every texture in MAP_PREVIEWS to be exactly this pixel size when it
     * computes UVs.
     */
    private static final int PREVIEW_H = 1009;
    /**
     * Keyed by langKey, not by id. A map with no entry here, such as Factory, gets a first-letter
     * placeholder in the list and no art in the location card.
     */
    private static final Map<String, ResourceLocation> MAP_PREVIEWS = Map.of(
            "skadowsky", ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/skadowsky.png"),
            "customs", ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/customs.png"));

    private static final ResourceLocation PLAY_BG =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/play_bg.png");
    /**
     * Pixel size of PLAY_BG, passed to drawCover as both the crop source size and the texture
     * size.
     */
    private static final int PLAY_BG_W = 1672;
    private static final int PLAY_BG_H = 941;

    // ── sizing ───────────────────────────────────────────────────────────
    private static final int COL_GAP = 16;
    private static final int SIDE_MARGIN = 16;
    private static final int LEFT_W = 300;
    private static final int RIGHT_W = 360;
    private static final int CARD_TITLE_H = 22;
    /**
     * Each row advances by MAP_ROW_H + MAP_ROW_GAP = 66 pixels, both where rows are drawn and
     * where mouseClicked tests them.
     */
    private static final int MAP_ROW_H = 60;
    private static final int MAP_ROW_GAP = 6;
    private static final int START_BTN_H = 48;
    /**
     * With the default left column, renderLoadoutSlots spaces slots 56 pixels apart, so a 44-pixel
     * box leaves a 12-pixel gutter.
     */
    private static final int SLOT_SIZE = 44;

    // Readiness block in the centre column.
    private static final int CENTRE_BOX_W = 260;
    /**
     * renderCentre skips the readiness block entirely when the space between the columns allows
     * less than this width.
     */
    private static final int CENTRE_BOX_MIN_W = 140;
    private static final int CENTRE_BOX_MARGIN = 12;

    // ── palette ──────────────────────────────────────────────────────────
    private static final int PANEL_BG = 0xCC0D110E;       // column body
    /**
     * Colours are ARGB with opacity in the top byte, so the scrim at 0xB3 lets roughly 30% of the
     * background art show through.
     */
    private static final int PANEL_SCRIM = 0xB30A0D0B;     // over the background art
    private static final int CARD_BG = 0xAA131813;
    private static final int CARD_HEAD = 0xCC1B211B;
    private static final int ROW_BG = 0x88101510;
    private static final int ROW_BG_HOVER = 0xCC1E2A1E;
    private static final int LINE = 0x552F3834;
    private static final int TEXT = 0xFFE2E5DC;
    private static final int MUTED = 0xFF8F978D;
    private static final int DIM = 0xFF59625C;
    private static final int ACCENT = 0xFFE0A04A;
    private static final int GREEN = 0xFF8CE15D;
    private static final int RED = 0xFFE14A4A;

    /** Draws the squad models. */
    private final HubSquadRenderer squadRenderer = new HubSquadRenderer();

    /**
     * Set by init and read by every render and click, so init has to run before either.
     */
    private SafeZoneHubScreen host;

    @Override
    public HubNavTab tab() {
        return HubNavTab.PLAY;
    }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
    }

    // ── board geometry ───────────────────────────────────────────────────

    private record Board(int leftX, int rightX, int top, int bottom, int centerX) {
        /**
         * Column widths are constants; only the positions in a Board depend on the screen size.
         */
        int leftW() { return LEFT_W; }
        int rightW() { return RIGHT_W; }
    }

    /**
     * Recomputed on every render and click, so a resize takes effect at once. Worked example for a
     * screen 1280 wide: rightX = 1280 - 16 - 360 = 904, leftX = 16, centerX = (16 + 300 + 16 +
     * 904) / 2 = 618.
     */
    private Board board() {
        HubLayout layout = host.layout();
        // 12 pixels of padding inside the host's content area at the top and the bottom.
        int top = layout.contentY() + 12;
        int bottom = layout.contentY() + layout.contentH() - 12;
        int rightX = layout.screenW() - SIDE_MARGIN - RIGHT_W;
        int leftX = SIDE_MARGIN;
        // Horizontal centre of the space between the left and right columns.
        int centerX = (leftX + LEFT_W + COL_GAP + rightX) / 2;
        return new Board(leftX, rightX, top, bottom, centerX);
    }

    // ── render ───────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A fresh context each frame; its selected map drives the location card, the highlighted
        // row and the start gate alike.
        HubRenderContext ctx = host.buildRenderContext();
        Font font = ctx.font();
        HubLayout layout = ctx.layout();
        Board b = board();

        // Background art, darkened, with gradients at the top and bottom.
        drawCover(g, PLAY_BG, PLAY_BG_W, PLAY_BG_H, 0, layout.contentY(), layout.screenW(), layout.contentH());
        g.fill(0, layout.contentY(), layout.screenW(), layout.contentY() + layout.contentH(), PANEL_SCRIM);
        // The top gradient fades from 0xAA black at the edge to transparent 60 pixels down, and
        // the bottom one does the reverse, so both edges read darker.
        g.fillGradient(0, layout.contentY(), layout.screenW(), layout.contentY() + 60, 0xAA000000, 0);
        g.fillGradient(0, layout.contentY() + layout.contentH() - 60, layout.screenW(),
                layout.contentY() + layout.contentH(), 0, 0xAA000000);

        // The squad models are drawn before the columns, so cards and the readiness block paint
        // over them.
        squadRenderer.render(g, ctx);

        // Only the right column needs the mouse position, for its hover states.
        renderLeftColumn(g, font, b, ctx);
        renderCentre(g, font, b);
        renderRightColumn(g, font, b, ctx, mouseX, mouseY);
    }

    // ── left: current location + operator + loadout ──────────────────────

    private void renderLeftColumn(GuiGraphics g, Font font, Board b, HubRenderContext ctx) {
        int x = b.leftX();
        int w = b.leftW();
        int y = b.top();

        g.drawString(font, t("deployment"), x, y, TEXT, false);
        g.drawString(font, t("prepare"), x, y + 12, DIM, false);
        // y is the running cursor down the column; 30 pixels separate the heading pair from the
        // first card.
        y += 30;

        // Current location card: the selected map's preview under a dark overlay,
        // with its name and subtitle.
        int locH = 96;
        card(g, font, x, y, w, locH, t("current_location"));
        // Never null: an id that matches no map yields the first entry.
        MapEntry selected = selectedEntry(ctx.selectedMap());
        ResourceLocation locArt = MAP_PREVIEWS.get(selected.langKey());
        if (locArt != null) {
            int bodyY = y + CARD_TITLE_H;
            int bodyH = locH - CARD_TITLE_H;
            // The preview is inset by one pixel so the card outline stays visible, then covered
            // with PANEL_BG so the text over it stays readable.
            drawPreviewCrop(g, locArt, x + 1, bodyY, w - 2, bodyH);
            g.fill(x + 1, bodyY, x + w - 1, bodyY + bodyH, PANEL_BG);
        }
        g.drawString(font, mapName(selected), x + 10, y + CARD_TITLE_H + 8, TEXT, false);
        g.drawString(font, mapSubtitle(selected), x + 10, y + CARD_TITLE_H + 20, MUTED, false);
        // Day / clock / weather strip from the world state, one line at the bottom.
        int stripY = y + locH - 18;
        g.fill(x + 8, stripY - 6, x + w - 8, stripY - 5, LINE);
        g.drawString(font, dayPhase(), x + 10, stripY, ACCENT, false);
        // The clock sits at a fixed 64-pixel offset, while the weather is right-aligned by
        // measuring its width.
        g.drawString(font, clock(), x + 64, stripY, MUTED, false);
        String weather = weather();
        g.drawString(font, weather, x + w - 10 - font.width(weather), stripY, MUTED, false);
        y += locH + 10;

        // Operator identity + level.
        int opH = 62;
        g.fill(x, y, x + w, y + opH, CARD_BG);
        g.renderOutline(x, y, w, opH, LINE);
        // Without a local player, the translated operator placeholder stands in for the name.
        String name = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getScoreboardName() : t("operator");
        g.drawString(font, name, x + 10, y + 10, TEXT, false);
        g.drawString(font, factionLabel(), x + 10, y + 24, MUTED, false);

        int level = ExtractionClientData.playerLevel;
        String levelLabel = t("level") + " " + level;
        g.drawString(font, levelLabel, x + 10, y + 40, ACCENT, false);
        // Progress within the current level, from the cumulative XP thresholds of
        // the current and next levels.
        int xpFloor = ReputationData.getCumulativeXpForLevel(level);
        // Worked example: if level 3 starts at 1000 cumulative XP and level 4 at 3460, a total of
        // 2000 gives xpInLevel 1000 and xpForNext 2460. That shows "1 000 / 2 460" and a bar about
        // 41% full.
        int xpCeil = ReputationData.getCumulativeXpForLevel(level + 1);
        // Clamped at zero so a total below the current floor shows no negative progress.
        int xpInLevel = Math.max(0, ExtractionClientData.totalXp - xpFloor);
        // At least 1, so the progress division never divides by zero when two thresholds are equal
        // or reversed.
        int xpForNext = Math.max(1, xpCeil - xpFloor);
        String xpText = formatInt(xpInLevel) + " / " + formatInt(xpForNext);
        g.drawString(font, xpText, x + w - 10 - font.width(xpText), y + 24, MUTED, false);
        // The bar starts 8 pixels after the level label and runs to the right padding, but is
        // never narrower than 20 pixels.
        int barX = x + 10 + font.width(levelLabel) + 8;
        int barW = Math.max(20, x + w - 10 - barX);
        int barY = y + 42;
        g.fill(barX, barY, barX + barW, barY + 4, 0xAA111512);
        // Progress is capped at 1 so XP past the next threshold cannot overfill the bar. The fill
        // below is at least 1 pixel wide, so zero progress still shows a sliver.
        float progress = Math.min(1.0f, (float) xpInLevel / xpForNext);
        g.fill(barX, barY, barX + Math.max(1, (int) (barW * progress)), barY + 4, ACCENT);
        y += opH + 10;

        // Selected loadout: the five equipment slots.
        int loadoutH = 92;
        card(g, font, x, y, w, loadoutH, t("select_loadout"));
        // The loadout name is one fixed label; only the slot contents change.
        String loadoutName = t("loadout_one");
        g.drawString(font, loadoutName, x + w - 10 - font.width(loadoutName), y + 7, MUTED, false);

        // The slots get the card width minus 8 pixels of padding on each side.
        renderLoadoutSlots(g, font, x + 8, y + CARD_TITLE_H + 6, w - 16);
    }

    /** One slot per {@link EquipmentSlotType}: its item, or a dash when empty. */
    private void renderLoadoutSlots(GuiGraphics g, Font font, int x, int y, int w) {
        // slots and labels are parallel arrays, where labels[i] captions slots[i], so both must
        // keep the same order and length.
        EquipmentSlotType[] slots = {
                EquipmentSlotType.ON_SLING, EquipmentSlotType.HOLSTER,
                EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH
        };
        String[] labels = {
                t("slot_primary"), t("slot_secondary"), t("slot_rig"), t("slot_backpack"), t("slot_pouch")
        };
        // Read once per frame; when it is null, every slot shows a dash.
        CharacterData character = ClientPlayerData.getCharacter();
        // Worked example: with the 284-pixel width from the left column, step = 284 / 5 = 56, so
        // the boxes start at 0, 56, 112, 168 and 224 pixels from x.
        int step = w / slots.length;
        for (int i = 0; i < slots.length; i++) {
            int sx = x + i * step;
            String caption = labels[i];
            // Clip to the step so the neighbouring slot's caption can't run under it.
            if (font.width(caption) > step - 4) {
                // The caption is cut to step - 8 pixels before the period is added, which is
                // narrower than the step - 4 threshold, leaving room for the period.
                caption = font.plainSubstrByWidth(caption, step - 8) + ".";
            }
            g.drawString(font, caption, sx, y, DIM, false);
            int boxY = y + 11;
            g.fill(sx, boxY, sx + SLOT_SIZE, boxY + SLOT_SIZE, ROW_BG);
            g.renderOutline(sx, boxY, SLOT_SIZE, SLOT_SIZE, LINE);
            ItemStack stack = equipped(character, slots[i]);
            if (stack.isEmpty()) {
                g.drawString(font, "-", sx + SLOT_SIZE / 2 - 2, boxY + SLOT_SIZE / 2 - 4, DIM, false);
            } else {
                // Items draw at 16 pixels, centred horizontally and lifted 4 pixels to leave room
                // for the name along the bottom of the box.
                g.renderItem(stack, sx + (SLOT_SIZE - 16) / 2, boxY + (SLOT_SIZE - 16) / 2 - 4);
                // Clip the item name to the slot width so names cannot bleed out.
                String label = stack.getHoverName().getString();
                if (font.width(label) > SLOT_SIZE) {
                    // Worked example: a name wider than 44 pixels is cut to at most 38 pixels and
                    // given a period, so it stays within the box.
                    label = font.plainSubstrByWidth(label, SLOT_SIZE - 6) + ".";
                }
                int labelW = font.width(label);
                g.drawString(font, label, sx + (SLOT_SIZE - labelW) / 2, boxY + SLOT_SIZE - 10, MUTED, false);
            }
        }
    }

    /** The item equipped in {@code slot}, or empty — read from the synced character. */
    private static ItemStack equipped(CharacterData character, EquipmentSlotType slot) {
        // A missing character and an empty slot both yield ItemStack.EMPTY, so the caller only has
        // to check isEmpty.
        if (character == null) return ItemStack.EMPTY;
        PlacedItem placed = character.getEquippedItem(slot);
        return placed == null ? ItemStack.EMPTY : placed.getItem().getStack();
    }

    // ── centre: readiness block over the doll ────────────────────────────

    private void renderCentre(GuiGraphics g, Font font, Board b) {
        // The operator is ready once a character exists on the client.
        boolean ready = ClientPlayerData.getCharacter() != null;
        // Width clamps to the gap between the columns so the three regions never
        // overlap.
        int gap = b.rightX() - (b.leftX() + LEFT_W + COL_GAP);
        // Worked example at width 1280: gap = 904 - (16 + 300 + 16) = 572 and w = min(260, 572 -
        // 24) = 260. At width 700, rightX = 324 and gap = -8, so w drops below 140 and nothing is
        // drawn.
        int w = Math.min(CENTRE_BOX_W, gap - 2 * CENTRE_BOX_MARGIN);
        if (w < CENTRE_BOX_MIN_W) return;
        int h = 56;
        // Centred on Board.centerX and resting on the board's bottom edge, the same baseline as
        // the START RAID button.
        int x = b.centerX() - w / 2;
        int y = b.bottom() - h;
        boolean ok = ready;
        g.fill(x, y, x + w, y + h, CARD_BG);
        g.renderOutline(x, y, w, h, ok ? 0x66E0A04A : LINE);
        String title = ok ? t("ready_title") : t("not_ready_title");
        String note = ok ? t("ready_note") : t("not_ready_note");
        g.drawCenteredString(font, title, x + w / 2, y + 14, ok ? GREEN : RED);
        g.drawCenteredString(font, note, x + w / 2, y + 32, MUTED);
    }

    // ── right: map list + START RAID ─────────────────────────────────────

    private void renderRightColumn(GuiGraphics g, Font font, Board b, HubRenderContext ctx,
                                   int mouseX, int mouseY) {
        int x = b.rightX();
        int w = b.rightW();
        int y = b.top();

        // Worked example: with three maps, listH = 22 + 3 * 66 + 6 = 226 pixels.
        int listH = CARD_TITLE_H + MAPS.length * (MAP_ROW_H + MAP_ROW_GAP) + 6;
        card(g, font, x, y, w, listH, t("select_map"));
        // The first row sits 4 pixels under the card title; mouseClicked starts from the same
        // offset.
        int rowY = y + CARD_TITLE_H + 4;
        for (MapEntry map : MAPS) {
            boolean selected = map.id().equals(ctx.selectedMap());
            // Locked maps never show hover, matching mouseClicked, which ignores clicks on them.
            boolean hovered = map.unlocked() && inside(mouseX, mouseY, x + 6, rowY, w - 12, MAP_ROW_H);
            renderMapRow(g, font, x + 6, rowY, w - 12, map, selected, hovered);
            rowY += MAP_ROW_H + MAP_ROW_GAP;
        }

        // START RAID — greyed until an unlocked map is selected AND a character
        // exists. Clicking it opens the lobby for the selected map.
        MapEntry selected = selectedEntry(ctx.selectedMap());
        // This is the same condition mouseClicked checks before opening the lobby; the drawn state
        // matches the click result only while the two stay identical.
        boolean canStart = selected.unlocked()
                && ClientPlayerData.getCharacter() != null;
        int btnY = b.bottom() - START_BTN_H;
        // Hover is shown only when the button can be used.
        boolean hovered = canStart && inside(mouseX, mouseY, x, btnY, w, START_BTN_H);
        g.fill(x, btnY, x + w, btnY + START_BTN_H,
                hovered ? 0xDD24361F : (canStart ? 0xBB1B2A17 : 0x66161A15));
        g.renderOutline(x, btnY, w, START_BTN_H, canStart ? (hovered ? GREEN : 0x668CE15D) : LINE);
        g.drawCenteredString(font, t("start_raid"), x + w / 2, btnY + 14,
                canStart ? TEXT : DIM);
        g.drawCenteredString(font, canStart ? t("start_raid_note") : t("start_raid_blocked"),
                x + w / 2, btnY + 28, canStart ? MUTED : DIM);
    }

    private void renderMapRow(GuiGraphics g, Font font, int x, int y, int w, MapEntry map,
                              boolean selected, boolean hovered) {
        // Selection is marked by the outline and hover by the fill, so a row can show both at
        // once.
        g.fill(x, y, x + w, y + MAP_ROW_H, hovered ? ROW_BG_HOVER : ROW_BG);
        g.renderOutline(x, y, w, MAP_ROW_H, selected ? GREEN : LINE);

        int thumbW = 96;
        // The thumbnail leaves 4 pixels above and below it inside the row.
        int thumbH = MAP_ROW_H - 8;
        g.fill(x + 4, y + 4, x + 4 + thumbW, y + MAP_ROW_H - 4, 0xAA0C100C);
        // Preview thumbnail, centre-cropped to the row's thumbnail aspect; maps
        // without a preview show their initial instead.
        ResourceLocation preview = MAP_PREVIEWS.get(map.langKey());
        if (preview != null) {
            drawPreviewCrop(g, preview, x + 4, y + 4, thumbW, thumbH);
            // A locked map gets a second dark fill over its preview so it reads as unavailable.
            if (!map.unlocked()) g.fill(x + 4, y + 4, x + 4 + thumbW, y + MAP_ROW_H - 4, 0xAA0C100C);
        } else {
            // Without a preview, the first character of the translated name stands in, dimmer for
            // locked maps.
            g.drawCenteredString(font, mapName(map).substring(0, 1), x + 4 + thumbW / 2,
                    y + MAP_ROW_H / 2 - 4, map.unlocked() ? DIM : 0xFF3A403A);
        }
        g.renderOutline(x + 4, y + 4, thumbW, thumbH, LINE);

        int textX = x + thumbW + 12;
        g.drawString(font, mapName(map), textX, y + 10, map.unlocked() ? TEXT : DIM, false);
        g.drawString(font, mapSubtitle(map), textX, y + 22, MUTED, false);
        if (map.unlocked()) {
            // Unlocked rows show the raid length from raidMinutes, recomputed on every draw, and
            // the map's player range.
            g.drawString(font, raidMinutes() + " " + t("minutes"), textX, y + 40, DIM, false);
            g.drawString(font, map.players() + " " + t("players"), textX + 84, y + 40, DIM, false);
        } else {
            // Locked rows replace those details with a coming-soon line and a right-aligned lock
            // label.
            g.drawString(font, t("coming_soon"), textX, y + 40, RED, false);
            String lock = t("locked");
            g.drawString(font, lock, x + w - 8 - font.width(lock), y + 10, RED, false);
        }
    }

    // ── input ────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled; other buttons are reported as unhandled.
        if (button != 0) return false;
        HubRenderContext ctx = host.buildRenderContext();
        Board b = board();
        int x = b.rightX();
        int w = b.rightW();

        // Row positions repeat renderRightColumn's layout, and the mouse coordinates are truncated
        // to ints for the same integer hit test.
        int rowY = b.top() + CARD_TITLE_H + 4;
        for (MapEntry map : MAPS) {
            // Locked rows are skipped, so a click on one falls through to the button test below.
            if (map.unlocked() && inside((int) mouseX, (int) mouseY, x + 6, rowY, w - 12, MAP_ROW_H)) {
                ClientItemActionSounds.playUiClick();
                // The id is handed to the host; render reads the selection back from
                // host.buildRenderContext().
                host.setSelectedMap(map.id());
                return true;
            }
            rowY += MAP_ROW_H + MAP_ROW_GAP;
        }

        int btnY = b.bottom() - START_BTN_H;
        // Any click inside the button plays the click sound and is reported as handled, even when
        // the start conditions fail and no screen opens.
        if (inside((int) mouseX, (int) mouseY, x, btnY, w, START_BTN_H)) {
            ClientItemActionSounds.playUiClick();
            MapEntry selected = selectedEntry(ctx.selectedMap());
            if (selected.unlocked() && ClientPlayerData.getCharacter() != null) {
                // setScreen replaces the hub with a lobby screen for the selected map's id.
                Minecraft.getInstance().setScreen(
                        new LobbyScreen(selected.id()));
            }
            return true;
        }
        return false;
    }

    /**
     * Release, drag, scroll and key input are not used by this tab and always report unhandled.
     */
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

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /**
     * The panel keeps no per-activation state, so deactivation has nothing to release.
     */
    @Override
    public void onDeactivate() {
    }

    // ── helpers ──────────────────────────────────────────────────────────

    /** CSS {@code background-size: cover}: centre-crop without distortion. */
    private static void drawCover(GuiGraphics g, ResourceLocation art,
                                  int texW, int texH, int x, int y, int w, int h) {
        // A box with no area is skipped before any aspect ratio is computed, which also keeps h
        // out of a zero division.
        if (w <= 0 || h <= 0) return;
        float boxAspect = (float) w / h;
        float texAspect = (float) texW / texH;
        int srcW = texW;
        int srcH = texH;
        // Worked example: PLAY_BG is 1672 x 941 (aspect about 1.777). In a 1280 x 600 box (aspect
        // about 2.133), srcH = round(1672 / 2.133) = 784, so the crop starts (941 - 784) / 2 =
        // 78.5 pixels down.
        if (boxAspect > texAspect) {
            // Box is wider than the texture: keep full width, crop the height.
            srcH = Math.max(1, Math.round(texW / boxAspect));
        } else {
            // Box is taller: keep full height, crop the width.
            srcW = Math.max(1, Math.round(texH * boxAspect));
        }
        // The source rectangle is centred in the texture; float UV offsets keep a half-pixel
        // centre such as 78.5.
        g.blit(art, x, y, w, h, (texW - srcW) / 2.0f, (texH - srcH) / 2.0f,
                srcW, srcH, texW, texH);
    }

    /** Centre-crops a preview horizontally to the target aspect, keeping its full height. */
    private static void drawPreviewCrop(GuiGraphics g, ResourceLocation art, int x, int y, int w, int h) {
        // Worked example: a 96 x 52 thumbnail has aspect about 1.846, so srcW = round(1009 *
        // 1.846) = 1863 and the crop starts 28.5 pixels in from the left. For boxes wider than
        // 1920:1009, min caps srcW at 1920 and the whole image is scaled to the box.
        int srcW = Math.min(PREVIEW_W, Math.round(PREVIEW_H * ((float) w / h)));
        g.blit(art, x, y, w, h, (PREVIEW_W - srcW) / 2.0f, 0.0f,
                srcW, PREVIEW_H, PREVIEW_W, PREVIEW_H);
    }

    /** A titled card: body fill + header fill + outline + title. */
    private void card(GuiGraphics g, Font font, int x, int y, int w, int h, String title) {
        // Body first, then the header band over the top CARD_TITLE_H pixels, then the outline over
        // both; callers place their content below y + CARD_TITLE_H.
        g.fill(x, y, x + w, y + h, CARD_BG);
        g.fill(x, y, x + w, y + CARD_TITLE_H, CARD_HEAD);
        g.renderOutline(x, y, w, h, LINE);
        g.drawString(font, title, x + 8, y + 7, MUTED, false);
    }

    private static String t(String key) {
        // All keys live under ui.syvilor.play.; a missing translation shows the raw key.
        return Component.translatable("ui.syvilor.play." + key).getString();
    }

    /**
     * Per-map keys are built from langKey, so Customs reads map.customs.name under the play
     * prefix.
     */
    private static String mapName(MapEntry map) {
        return t("map." + map.langKey() + ".name");
    }

    private static String mapSubtitle(MapEntry map) {
        return t("map." + map.langKey() + ".subtitle");
    }

    /**
     * Half-open bounds: the left and top edges count as inside and the right and bottom edges do
     * not, so touching areas never both match.
     */
    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Linear scan over the three entries; a null or unknown id returns the first map.
     */
    private static MapEntry selectedEntry(String id) {
        for (MapEntry map : MAPS) {
            if (map.id().equals(id)) return map;
        }
        return MAPS[0];
    }

    /** USEC / BEAR from the stored side, or the unassigned label when there is none. */
    private static String factionLabel() {
        CharacterData character =
                ClientPlayerData.getCharacter();
        // A character with no side counts as unassigned, and any side other than BEAR is shown as
        // USEC.
        if (character == null || character.getSide() == null) return t("unassigned");
        return character.getSide() == CharacterSide.BEAR ? "BEAR" : "USEC";
    }

    /** Day/Night from the world clock. */
    private static String dayPhase() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return "-";
        // The day time is reduced modulo 24000 ticks; ticks 0 to 12999 count as day and 13000
        // onward as night.
        long time = mc.level.getDayTime() % 24000L;
        return time < 13000L ? t("day") : t("night");
    }

    /** In-game HH:MM from the world clock (tick 0 = 06:00). */
    private static String clock() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return "--:--";
        // Worked example: day time 0 becomes 6000, which shows 06:00; day time 18500 becomes 24500
        // % 24000 = 500, which shows 00:30. Each 1000 ticks is one hour, and (time % 1000) * 60 /
        // 1000 turns the remainder into minutes.
        long time = (mc.level.getDayTime() + 6000L) % 24000L;
        return String.format("%02d:%02d", time / 1000, (time % 1000) * 60 / 1000);
    }

    /** Weather from the level state. */
    private static String weather() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return "-";
        // Thunder is checked before rain, so a storm gets its own label.
        if (mc.level.isThundering()) return t("weather_storm");
        return mc.level.isRaining() ? t("weather_rain") : t("weather_clear");
    }

    /**
     * Locale.ROOT makes the grouping character a comma before it is swapped for a space, whatever
     * the user's default locale.
     */
    private static String formatInt(int value) {
        // Thousands grouped with spaces (e.g. 2 460).
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }
}
