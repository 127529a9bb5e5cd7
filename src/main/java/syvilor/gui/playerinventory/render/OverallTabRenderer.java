/*
 * Draws the overall statistics page of the player inventory screen and handles clicks and wheel
 * scrolls on it. render lays out a header with the level, the XP bar and four tabs, then a
 * character card on the left. The right area depends on activeRightTab: a headline strip, detail
 * or PMC stat cards and a footer, or a leaderboard with a profile overlay, or a placeholder. All
 * figures come from static client-side stores such as ExtractionClientData, ClientLeaderboardData,
 * ClientProfileData and ClientPlayerData. Drawing records hit rectangles (tab strip, stat card
 * bounds, ranking buttons, uniform rows) in fields that handleClick and handleScroll read
 * afterwards, so a frame must be rendered before input can land on the right spots.
 */
package syvilor.gui.playerinventory.render;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientItemActionSounds;
import syvilor.client.ExtractionClientData;
import syvilor.client.leaderboard.ClientLeaderboardData;
import syvilor.client.leaderboard.ClientProfileData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.WeaponClass;
import syvilor.leaderboard.LeaderboardMetric;
import syvilor.medical.BodyPart;
import syvilor.network.leaderboard.SyncLeaderboardPacket;
import syvilor.network.uniform.SetUniformPacket;
import syvilor.reputation.ReputationData;
import syvilor.reputation.StatKeys;
import syvilor.stash.StashData;
import syvilor.trade.TraderPriceIndex;
import syvilor.uniform.LowerClothing;
import syvilor.uniform.UniformAssets;
import syvilor.uniform.UpperClothing;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class OverallTabRenderer {

	/**
	 * Callback that paints the character card background at the given rectangle; the constructor
	 * receives it and renderCharacterCard calls it first, before anything else is drawn on the
	 * card.
	 */
	@FunctionalInterface
	public interface PanelDrawer {
		void draw(GuiGraphics g, int x, int y, int w, int h);
	}

	/**
	 * Callback that draws a player entity; renderCharacterCard calls it once per frame with an
	 * angle of 160 and a scale clamped to 35–110.
	 */
	@FunctionalInterface
	public interface PlayerModelRenderer {
		void render(GuiGraphics g, int x, int y, float angle, int scale, Player player);
	}

	private final Font font;
	private final Minecraft minecraft;
	private final PanelDrawer panelDrawer;
	private final PlayerModelRenderer modelRenderer;

	/**
	 * Page rectangle that every layout derives from; these defaults apply until withLeftPanel and
	 * withRightPanel overwrite them.
	 */
	private int pageX = 20;
	private int pageY = 20;
	private int pageW = 940;
	private int pageH = 520;

	public OverallTabRenderer(Font font, Minecraft minecraft, PanelDrawer panelDrawer,
			PlayerModelRenderer modelRenderer) {
		this.font = font;
		this.minecraft = minecraft;
		this.panelDrawer = panelDrawer;
		this.modelRenderer = modelRenderer;
	}

	/**
	 * Moves the page origin to the left panel's top-left corner and replaces the height only when
	 * h is positive, so passing 0 keeps the previous height. Call it before withRightPanel,
	 * because that method measures from pageX and pageY.
	 */
	public OverallTabRenderer withLeftPanel(int x, int y, int w, int h) {
		this.pageX = x;
		this.pageY = y;
		if (h > 0) {
			this.pageH = h;
		}
		return this;
	}

	/**
	 * Stretches the page from pageX to the right panel's right edge, with a floor of 400; for
	 * example pageX 20 with x 300 and w 600 gives pageW 880. When h is positive the height runs
	 * from pageY to the right panel's bottom, with a minimum of 1.
	 */
	public OverallTabRenderer withRightPanel(int x, int y, int w, int h) {
		this.pageW = Math.max(400, x + w - pageX);
		if (h > 0) {
			this.pageH = Math.max(1, y + h - pageY);
		}
		return this;
	}

	/**
	 * Declaration order matters: renderHeader and handleClick map tab position i to values()[i],
	 * and the header label array lists the same four tabs in the same order.
	 */
	public enum RightOverallTab {
		OVERALL,
		PMC,
		SCAV,
		RANKING
	}

	private RightOverallTab activeRightTab = RightOverallTab.OVERALL;

	public RightOverallTab getActiveRightTab() {
		return activeRightTab;
	}

	public void setActiveRightTab(RightOverallTab tab) {
		this.activeRightTab = tab;
	}

	/**
	 * Draws one full frame of the page; the tab chosen in activeRightTab decides which right-hand
	 * layout follows the header and character card.
	 */
	public void render(GuiGraphics g, int mouseX, int mouseY) {
		// Cleared first so that only the stat cards drawn in this frame can receive wheel scrolls;
		// after switching to RANKING or SCAV no stale card rectangle remains.
		cardBounds.clear();
		int level = ExtractionClientData.playerLevel;
		int xp = ExtractionClientData.totalXp;
		// Progress within the current level and the XP needed for the next one are computed once
		// and shared by the header bar and the character card bar.
		int xpInLevel = ReputationData.calculateXpInLevel(xp, level);
		int xpForNext = ReputationData.calculateXpForNext(level);

		renderHeader(g, mouseX, mouseY, level, xpInLevel, xpForNext);

		// The header occupies HEADER_H (46) pixels, and everything else sits below it.
		int bodyY = pageY + HEADER_H;
		int bodyH = pageH - HEADER_H;

		// Left character card - always visible
		renderCharacterCard(g, pageX, bodyY, LEFT_W, bodyH, level, xp, xpInLevel, xpForNext);

		// The right column starts after the 260 px character card plus a 10 px gap; with the
		// default pageW of 940 it is 670 px wide.
		int rx = pageX + LEFT_W + GAP;
		int rw = pageW - LEFT_W - GAP;

		if (activeRightTab == RightOverallTab.RANKING) {
			// Ranking replaces the stat cards with the leaderboard.
			renderRanking(g, rx, bodyY, rw, bodyH, mouseX, mouseY);
			return;
		}
		if (activeRightTab == RightOverallTab.SCAV) {
			// SCAV tab is a placeholder.
			renderScavPlaceholder(g, rx, bodyY, rw, bodyH);
			return;
		}

		boolean overallOnly = activeRightTab == RightOverallTab.OVERALL;
		// OVERALL needs 96 px for two rows of figures, while PMC needs 52 px because
		// renderHeadlineStrip stops after the first row.
		int headlineH = overallOnly ? 96 : 52;
		renderHeadlineStrip(g, rx, bodyY, rw, headlineH, overallOnly);

		int footerH = 46;
		// The cards get what remains after the headline, the 46 px footer and two gaps. For
		// example, pageH 520 gives a bodyH of 474 and, on OVERALL, 474 - 96 - 10 - 46 - 10 = 312.
		int bodyHeightR = bodyH - headlineH - GAP - footerH - GAP;
		int sect1Y = bodyY + headlineH + GAP;

		if (overallOnly) {
			renderDetailCards(g, rx, sect1Y, rw, bodyHeightR);
		} else {
			renderPmcCards(g, rx, sect1Y, rw, bodyHeightR);
		}

		// The footer is pinned to the bottom of the body, so the cards above must fit into
		// bodyHeightR.
		renderFooter(g, rx, bodyY + bodyH - footerH, rw, footerH);
	}

	/** Public entry so we can render the character card independently of the right panel. */
	public void renderLeftPanelOnly(GuiGraphics g, int mouseX, int mouseY) {
		// Unlike render, this places the card at pageY and gives it the whole of pageH with no
		// header above it, and it leaves cardBounds untouched.
		int level = ExtractionClientData.playerLevel;
		int xp = ExtractionClientData.totalXp;
		int xpInLevel = ReputationData.calculateXpInLevel(xp, level);
		int xpForNext = ReputationData.calculateXpForNext(level);
		renderCharacterCard(g, pageX, pageY, LEFT_W, pageH, level, xp, xpInLevel, xpForNext);
	}

	private static final int HEADER_H = 46;

	/**
	 * Tab strip rectangle written by renderHeader and read by handleClick to map a click to a tab.
	 */
	private int tabStripX, tabStripY, tabStripW;

	/**
	 * Draws the title, the four-tab strip and, working leftwards from the right edge, the level
	 * number, the progress text, the XP bar and its caption.
	 */
	private void renderHeader(GuiGraphics g, int mouseX, int mouseY, int level, int xpInLevel, int xpForNext) {
		drawText(g, t("overall"), pageX, pageY + 6, 1.8F, TEXT_STRONG);

		String[] labels = { t("overall"), t("pmc"), t("scav"), t("ranking") };
		// Widths are multiplied by the draw scale because drawText scales around the text origin
		// while font.width reports unscaled pixels.
		int titleW = (int) (font.width(t("overall")) * 1.8F);
		int gap = 20;
		// Each tab is (pageW - 300) / 4 wide, clamped to 60–110; pageW 940 gives 160, which is
		// clamped to 110, so the strip is 440 wide.
		int tabW = Math.max(60, Math.min(110, (pageW - 300) / labels.length));
		tabStripW = tabW * labels.length;
		// The strip is centred and then shifted 90 px left, but it never starts before the title's
		// end plus 20. With pageX 20 and pageW 940 the centred value is 20 + 250 - 90 = 180.
		tabStripX = Math.max(pageX + titleW + gap, pageX + (pageW - tabStripW) / 2 - 90);
		tabStripY = pageY + 4;
		for (int i = 0; i < labels.length; i++) {
			int x = tabStripX + i * tabW;
			// Tab i is active when it matches the enum constant at the same position, which is why
			// the labels follow the enum order.
			boolean active = activeRightTab == RightOverallTab.values()[i];
			boolean hovered = mouseX >= x && mouseX < x + tabW && mouseY >= tabStripY && mouseY < tabStripY + 26;
			g.fill(x, tabStripY, x + tabW, tabStripY + 26, active ? 0xCC2A3A2A : CARD_BG);
			if (active)
				g.fill(x, tabStripY, x + tabW, tabStripY + 2, ACCENT);
			g.renderOutline(x, tabStripY, tabW, 26, active ? ACCENT : LINE);
			drawCentered(g, labels[i], x + tabW / 2, tabStripY + 9, 1.0F,
					active ? TEXT_STRONG : (hovered ? TEXT : MUTED));
		}

		// xpText is a cursor that moves left after each right-aligned piece is drawn, so the
		// pieces line up without overlapping.
		int xpText = pageX + pageW;
		int baseY = pageY + 14;
		String lvlStr = String.valueOf(level);
		int lvlW = (int) (font.width(lvlStr) * 1.8F);
		drawText(g, lvlStr, xpText - lvlW, pageY + 8, 1.8F, TEXT_STRONG);
		xpText -= lvlW + 12;

		String progressStr = formatInt(xpInLevel) + " / " + formatInt(xpForNext);
		int progressW = (int) (font.width(progressStr) * 0.9F);
		drawText(g, progressStr, xpText - progressW, baseY - 2, 0.9F, TEXT);
		xpText -= progressW + 8;

		int tabsRightEdge = tabStripX + tabStripW;
		// The bar uses the space left between the tab strip's end and the cursor minus 90, clamped
		// to 60–180, so it is at least 60 wide even when less room is available.
		int barW = Math.max(60, Math.min(180, xpText - tabsRightEdge - 90));
		int barX = xpText - barW;
		g.fill(barX, baseY, barX + barW, baseY + 6, 0xAA111512);
		// A non-positive XP requirement is drawn as a full bar instead of dividing by zero, and
		// the ratio is capped at 1. For example, 250 of 1000 XP fills a quarter of the bar.
		float fill = xpForNext <= 0 ? 1.0F : Math.min(1.0F, (float) xpInLevel / xpForNext);
		// At least one pixel is filled, so an empty level still shows a sliver of accent colour.
		g.fill(barX, baseY, barX + Math.max(1, (int) (barW * fill)), baseY + 6, ACCENT);
		String lvlCap = t("rank_progress");
		int lvlCapW = (int) (font.width(lvlCap) * 0.85F);
		// The caption is drawn only when it fits left of the bar while keeping a 10 px margin from
		// the tab strip.
		if (barX - lvlCapW - 8 > tabsRightEdge + 10) {
			drawText(g, lvlCap, barX - lvlCapW - 8, baseY - 2, 0.85F, MUTED);
		}
	}

	private static final int GAP = 10;
	private static final int LEFT_W = 260;

	/**
	 * Lays out the card from the bottom up so the class box, XP bar, name and uniform pickers stay
	 * anchored to the bottom whatever the height. The crest and the player model fill the space
	 * between the stat block and the pickers.
	 */
	private void renderCharacterCard(GuiGraphics g, int x, int y, int w, int h, int level, int xp, int xpInLevel,
			int xpForNext) {
		panelDrawer.draw(g, x, y, w, h);

		drawText(g, String.valueOf(level), x + 14, y + 10, 2.2F, TEXT_STRONG);

		// Six compact key/value stats sit in two columns 74 px apart, with rows 11 px apart, to
		// the right of the large level number.
		int statsX = x + 60;
		int statsY = y + 10;
		int col2X = statsX + 74;
		drawKeyValue(g, statsX, statsY, "R:", formatInt(ExtractionClientData.raidCount));
		drawKeyValue(g, statsX, statsY + 11, "K:", formatInt(ExtractionClientData.killsCount));
		drawKeyValue(g, statsX, statsY + 22, "L/R:", percent(leaveRate()));
		drawKeyValue(g, col2X, statsY, "S/R:", percent(survivalRate()));
		drawKeyValue(g, col2X, statsY + 11, "K/D:", ratio(killDeath()));
		drawKeyValue(g, col2X, statsY + 22, "Online:", formatOnline(ExtractionClientData.playTimeSeconds));

		// Stacking from the bottom with y 66 and h 474: classY 500, expBarY 486, expLabelY 472,
		// nameY 456. The pickers then start 8 + 34 px higher, at 414, crestTop is 118 and
		// crestBottom is 408.
		int classY = y + h - 8 - 32;
		int expBarY = classY - 14;
		int expLabelY = expBarY - 14;
		int nameY = expLabelY - 16;
		int uniformY = nameY - 8 - uniformBlockHeight();
		int crestTop = y + 52;
		int crestBottom = uniformY - 6;
		// The requested crest size is the smaller of w - 60 and the free height; drawFactionCrest
		// clamps it again to 48–180.
		drawFactionCrest(g, x + w / 2, (crestTop + crestBottom) / 2, Math.min(w - 60, crestBottom - crestTop));
		Player player = this.minecraft.player;
		if (player != null) {
			// The model scale is a third of the free height, clamped to 35–110, and the model is
			// anchored at crestBottom just above the pickers.
			int modelSize = Math.max(35, Math.min(110, (crestBottom - crestTop) / 3));
			modelRenderer.render(g, x + w / 2, crestBottom, 160.0F, modelSize, player);
		}

		// Besides drawing, this records the picker row positions that handleUniformClick tests
		// against.
		drawUniformPickers(g, x, w, uniformY);
		// Without a loaded player the translated operator label takes the place of the scoreboard
		// name.
		String playerName = player != null ? player.getScoreboardName() : t("operator");
		drawPlayerName(g, playerName, x + w / 2, nameY);
		drawCentered(g, "EXP  " + formatInt(xp), x + w / 2, expLabelY, 1.05F, TEXT);

		int expBarW = w - 64;
		int expBarX = x + 32;
		g.fill(expBarX, expBarY, expBarX + expBarW, expBarY + 5, 0xAA111512);
		// Same fill rule as the header bar: a non-positive requirement shows full, and at least
		// one pixel is always drawn.
		float fill = xpForNext <= 0 ? 1.0F : Math.min(1.0F, (float) xpInLevel / xpForNext);
		g.fill(expBarX, expBarY, expBarX + Math.max(1, (int) (expBarW * fill)), expBarY + 5, GREEN);

		g.fill(x + 12, classY, x + w - 12, classY + 32, CARD_HEAD);
		g.renderOutline(x + 12, classY, w - 24, 32, LINE);
		drawText(g, t("survivor_class_caps"), x + 20, classY + 6, 0.85F, MUTED);
		drawText(g, survivorClass(), x + 20, classY + 18, 1.0F, TEXT);
	}

	private static final ResourceLocation BEAR_CREST = ResourceLocation.fromNamespaceAndPath(
			"syvilor", "textures/gui/faction/bearlogo.png");
	private static final ResourceLocation USEC_CREST = ResourceLocation.fromNamespaceAndPath(
			"syvilor", "textures/gui/faction/useclogo.png");

	/**
	 * Draws nothing when no character or side is loaded; BEAR gets the bear texture and any other
	 * side gets the USEC texture.
	 */
	private void drawFactionCrest(GuiGraphics g, int x, int y, int size) {
		CharacterData data = ClientPlayerData.getCharacter();
		if (data == null || data.getSide() == null) {
			return;
		}
		ResourceLocation texture = data.getSide() == CharacterSide.BEAR ? BEAR_CREST : USEC_CREST;
		int crestSize = Math.max(48, Math.min(180, size));
		int cx = x - crestSize / 2;
		int cy = y - crestSize / 2;
		// The crest is blended at 18% alpha, and the colour is reset to opaque afterwards because
		// the tint would otherwise apply to every later draw in the frame.
		g.setColor(1.0F, 1.0F, 1.0F, 0.18F);
		g.blit(texture, cx, cy, 0.0F, 0.0F, crestSize, crestSize, crestSize, crestSize);
		g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
	}

	/**
	 * Centres the PMC tag, a 7 px gap and the name as one unit by measuring their combined width
	 * at the 1.15 scale.
	 */
	private void drawPlayerName(GuiGraphics g, String playerName, int centerX, int y) {
		String tag = t("pmc");
		float scale = 1.15F;
		int tagW = (int) ((font.width(tag) + 7 + font.width(playerName)) * scale);
		int x = centerX - tagW / 2;
		drawText(g, tag, x, y, scale, GREEN);
		drawText(g, playerName, x + (int) ((font.width(tag) + 7) * scale), y, scale, TEXT);
	}

	/**
	 * Draws a borderless card with six headline counts and, when overall is true, a divider and a
	 * second row of seven derived figures.
	 */
	private void renderHeadlineStrip(GuiGraphics g, int x, int y, int w, int h, boolean overall) {
		card(g, x, y, w, h, null);

		int kia = kia();
		// The missing-in-action cell always shows "-"; the other five cells read the raid and kill
		// counters, and the colours below pair with them by index.
		String[][] top = {
				{ "" + ExtractionClientData.raidCount, t("raids") },
				{ "" + ExtractionClientData.raidSurvivedCount, t("survived_short") },
				{ "" + kia, t("kia") },
				{ "-", t("missing_in_action") },
				{ "" + ExtractionClientData.raidLeftCount, t("awol") },
				{ "" + ExtractionClientData.killsCount, t("kills_short") },
		};
		int[] topColors = { TEXT_STRONG, GREEN, RED, ORANGE, ORANGE, TEXT_STRONG };
		// Cells split the width evenly; integer division can leave up to five pixels unused at the
		// right edge.
		int topCellW = w / top.length;
		for (int i = 0; i < top.length; i++) {
			int cx = x + topCellW * i + topCellW / 2;
			drawCentered(g, top[i][0], cx, y + 12, 1.9F, topColors[i]);
			drawCentered(g, top[i][1], cx, y + 36, 0.85F, MUTED);
		}

		// The PMC tab stops after the first row, which matches the 52 px strip height chosen in
		// render.
		if (!overall) {
			return;
		}
		g.fill(x + 10, y + 52, x + w - 10, y + 53, LINE);

		String[][] bot = {
				{ statOrZero("run_throughs"), t("run_throughs_short") },
				{ percent(survivalRate()), t("survival_rate_short") },
				{ averageLifeSpan(), t("average_life_span") },
				{ statOrZero("survival_streak"), t("s_in_a_row") },
				{ percent(leaveRate()), t("leave_rate_short") },
				{ ratio(killDeath()), t("kd_short") },
				{ formatOnline(ExtractionClientData.playTimeSeconds), t("online") },
		};
		int botCellW = w / bot.length;
		for (int i = 0; i < bot.length; i++) {
			int cx = x + botCellW * i + botCellW / 2;
			drawCentered(g, bot[i][0], cx, y + 60, 1.35F, TEXT);
			drawCentered(g, bot[i][1], cx, y + 79, 0.8F, MUTED);
		}
	}

	/**
	 * Arranges six stat cards in a three-by-two grid; for example, w 670 gives cards (670 - 20) /
	 * 3 = 216 wide, and the height is split in two with a 10 px gap.
	 */
	private void renderDetailCards(GuiGraphics g, int x, int y, int w, int h) {
		int gap = GAP;
		int cardW = (w - gap * 2) / 3;
		int cardH = (h - 10) / 2;
		int c0 = x;
		int c1 = x + cardW + gap;
		int c2 = x + (cardW + gap) * 2;
		int row2 = y + cardH + 10;

		// statCard keys both scroll state and hit bounds by title, so two cards with the same
		// translated title share one scroll offset; the looting card here and the PMC looting card
		// do.
		statCard(g, c0, y, cardW, cardH, t("common_stats"), new String[][] {
				{ t("registration_date"), statDate("registered_at") },
				{ t("last_session"), statDate("last_session") },
				{ t("survivor_class"), survivorClass() },
				{ t("xp_kill"), statOrZero("xp_kill") },
				{ t("xp_looting"), statOrZero("xp_looting") },
				{ t("xp_healing"), statOrZero("xp_healing") },
				{ t("xp_survival"), statOrZero("xp_survival") },
				{ t("longest_survival_streak"), statOrZero("longest_survival_streak") },
				{ t("current_survival_streak"), statOrZero("survival_streak") },
				{ t("stash_value"), formatLong(stashValue()) },
		});

		renderSurvivalCard(g, c1, y, cardW, cardH);
		renderOutcomeCard(g, c2, y, cardW, cardH);

		statCard(g, c0, row2, cardW, cardH, t("looting"), new String[][] {
				{ t("km_traveled"), distanceKm() },
				{ t("usd_found"), statOrZero("usd_found") },
				{ t("eur_found"), statOrZero("eur_found") },
				{ t("rub_found"), formatLong(ExtractionClientData.rublesFound) },
				{ t("bodies_looted"), "-" },
				{ t("places_looted"), formatInt(ExtractionClientData.containersSearched) },
				{ t("safes_unlocked"), "-" },
				{ t("weapons_found"), statOrZero("weapons_found") },
				{ t("mods_found"), statOrZero("mods_found") },
				{ t("throwables_found"), "-" },
				{ t("special_weapons_found"), "-" },
				{ t("provisions_found"), statOrZero("provisions_found") },
				{ t("keys_found"), statOrZero("keys_found") },
				{ t("barter_found"), statOrZero("barter_found") },
				{ t("equipment_found"), statOrZero("equipment_found") },
				{ t("items_looted"), formatInt(ExtractionClientData.itemsLooted) },
		});

		statCard(g, c1, row2, cardW, cardH, t("combat"), new String[][] {
				{ t("damage_dealt"), formatInt(ExtractionClientData.damageDealtToBody) },
				{ t("damage_absorbed"), formatInt(ExtractionClientData.damageAbsorbedByArmor) },
				{ t("ammo_used"), formatInt(ExtractionClientData.ammoUsed) },
				{ t("hit_count"), formatInt(ExtractionClientData.hitsCount) },
				{ t("fatal_hits"), statOrZero("fatal_hits") },
				{ t("overall_accuracy"), accuracy() },
				{ t("kills_level_0_10"), statOrZero("kills_level_0_10") },
				{ t("kills_level_11_30"), statOrZero("kills_level_11_30") },
				{ t("kills_level_31_50"), statOrZero("kills_level_31_50") },
				{ t("kills_level_51_70"), statOrZero("kills_level_51_70") },
				{ t("kills_level_71_99"), statOrZero("kills_level_71_99") },
				{ t("kills_level_100"), statOrZero("kills_level_100") },
				{ t("kills_bear"), statOrZero("kills_bear") },
				{ t("kills_usec"), statOrZero("kills_usec") },
				{ t("kills_scav"), statOrZero("kills_scav") },
				{ t("kills_pmc"), statOrZero("kills_pmc") },
				{ t("kills_boss"), statOrZero("kills_boss") },
				{ t("headshots"), statOrZero("headshots") },
				{ t("long_headshots"), statOrZero("long_headshot_kills") },
				{ t("longest_shot"), longestShot() },
				{ t("longest_kill_streak"), statOrZero("longest_kill_streak") },
				{ t("kills_melee"), statOrZero("kills_melee") },
				{ t("kills_pistol"), killsWith(WeaponClass.PISTOL) },
				{ t("kills_smg"), killsWith(WeaponClass.SMG) },
				{ t("kills_shotgun"), killsWith(WeaponClass.SHOTGUN) },
				{ t("kills_assault_rifle"), killsWith(WeaponClass.ASSAULT_RIFLE) },
				{ t("kills_carbine"), killsWith(WeaponClass.ASSAULT_CARBINE) },
				{ t("kills_mg"), killsWith(WeaponClass.MACHINE_GUN) },
				{ t("kills_dmr"), killsWith(WeaponClass.DMR) },
				{ t("kills_bolt"), killsWith(WeaponClass.SNIPER) },
				// No counter is recorded for GL/special/grenades/mines, so these show "-".
				{ t("kills_gl"), "-" },
				{ t("kills_special"), "-" },
				{ t("kills_grenade"), "-" },
				{ t("kills_mine"), "-" },
				{ t("kills"), formatInt(ExtractionClientData.killsCount) },
		});

		statCard(g, c2, row2, cardW, cardH, t("health"), new String[][] {
				{ t("blood_lost"), statOrZero("blood_lost") },
				{ t("limbs_lost"), formatInt(ExtractionClientData.limbsLost) },
				{ t("least_damaged"), leastDamagedArea() },
				{ t("hp_healed"), formatInt(ExtractionClientData.hpHealed) },
				{ t("fractures"), formatInt(ExtractionClientData.fractures) },
				{ t("concussions"), statOrZero("concussions") },
				{ t("dehydrations"), statOrZero("dehydrations") },
				{ t("exhaustion"), statOrZero("exhaustions") },
				{ t("drinks_consumed"), statOrZero("drinks_consumed") },
				{ t("food_consumed"), statOrZero("food_consumed") },
				{ t("medicine_used"), statOrZero("medicine_used") },
		});
	}

	/**
	 * Lays out the PMC tab: a 44 px summary bar with seven cells, a top row of three cards taking
	 * 52% of the rest, and a bottom row of four columns.
	 */
	private void renderPmcCards(GuiGraphics g, int x, int y, int w, int h) {
		int sumH = 44;
		card(g, x, y, w, sumH, null);
		String[][] sum = {
				{ statOrZero("kills_pmc"), t("pmc_kills") },
				{ statOrZero("kills_scav"), t("scav_kills") },
				{ "-", t("boss_kills") },
				{ statOrZero("extracts"), t("extracts") },
				{ averageLifeSpan(), t("average_life_span") },
				{ percent(survivalRate()), t("survival_rate_short") },
				{ ratio(killDeath()), t("kd_short") },
		};
		int sumCellW = w / sum.length;
		for (int i = 0; i < sum.length; i++) {
			int cx = x + sumCellW * i + sumCellW / 2;
			if (i > 0)
				g.fill(x + sumCellW * i, y + 6, x + sumCellW * i + 1, y + sumH - 6, LINE);
			drawCentered(g, sum[i][0], cx, y + 8, 1.4F, TEXT_STRONG);
			drawCentered(g, sum[i][1], cx, y + 28, 0.8F, MUTED);
		}

		int rowsY = y + sumH + 10;
		int rowsH = h - sumH - 10;
		// For example, rowsH 258 gives a top row of 258 * 52 / 100 = 134 and a bottom row of 258 -
		// 134 - 10 = 114.
		int top1H = (rowsH * 52) / 100;
		int top2Y = rowsY + top1H + 10;
		int top2H = rowsH - top1H - 10;

		int cardW = (w - GAP * 2) / 3;
		renderRaidHistoryCard(g, x, rowsY, cardW, top1H);
		statCard(g, x + cardW + GAP, rowsY, cardW, top1H, t("combat_summary"), new String[][] {
				{ t("longest_kill_streak"), statOrZero("longest_kill_streak") },
				{ t("most_kills_raid"), statOrZero("most_kills_in_raid") },
				{ t("headshots"), statOrZero("headshots") },
				{ t("accuracy"), accuracyPercent() },
				{ t("damage_dealt"), formatInt(ExtractionClientData.damageDealtToBody) },
				{ t("damage_absorbed"), formatInt(ExtractionClientData.damageAbsorbedByArmor) },
				{ t("ammo_used"), formatInt(ExtractionClientData.ammoUsed) },
				{ t("hit_count"), formatInt(ExtractionClientData.hitsCount) },
				{ t("longest_kill_distance"), longestShot() },
		});
		statCard(g, x + (cardW + GAP) * 2, rowsY, cardW, top1H, t("damage_to_body"), new String[][] {
				{ t("part_head"), statOrZero("damage_part_HEAD") },
				{ t("part_thorax"), statOrZero("damage_part_THORAX") },
				{ t("part_stomach"), statOrZero("damage_part_STOMACH") },
				{ t("part_arms"), statOrZero("damage_part_ARMS") },
				{ t("part_legs"), statOrZero("damage_part_LEGS") },
				{ t("total"), formatInt(ExtractionClientData.damageDealtToBody) },
		});

		// Three columns are (w - 30) / 4 wide, and the notes card takes whatever remains, w - 3 *
		// (cw4 + GAP), so rounding leftovers end up there.
		int cw4 = (w - GAP * 3) / 4;
		statCard(g, x, top2Y, cw4, top2H, t("looting"), new String[][] {
				{ t("km_traveled"), distanceKm() },
				{ t("rub_found"), formatLong(ExtractionClientData.rublesFound) },
				{ t("items_looted"), formatInt(ExtractionClientData.itemsLooted) },
				{ t("containers_searched"), formatInt(ExtractionClientData.containersSearched) },
				{ t("rare_found"), "-" },
				{ t("barter_found"), "-" },
		});
		statCard(g, x + cw4 + GAP, top2Y, cw4, top2H, t("survival"), new String[][] {
				{ t("average_life_span"), averageLifeSpan() },
				{ t("longest_survival_time"), longestSurvivalTime() },
				{ t("healing_done"), formatInt(ExtractionClientData.hpHealed) },
				{ t("food_consumed"), statOrZero("food_consumed") },
				{ t("water_consumed"), statOrZero("drinks_consumed") },
				{ t("painkillers_used"), statOrZero("painkillers_used") },
		});
		statCard(g, x + (cw4 + GAP) * 2, top2Y, cw4, top2H, t("miscellaneous"), new String[][] {
				{ t("run_throughs"), statOrZero("run_throughs") },
				{ t("survival_rate_short"), percent(survivalRate()) },
				{ t("leave_rate_short"), percent(leaveRate()) },
				{ t("kd_ratio"), ratio(killDeath()) },
				{ t("kills_per_minute"), killsPerMinute() },
				{ t("extract_rate"), percent(survivalRate()) },
		});
		int statsNoteX = x + (cw4 + GAP) * 3;
		int statsNoteW = w - (cw4 + GAP) * 3;
		card(g, statsNoteX, top2Y, statsNoteW, top2H, t("statistics"));
		drawText(g, t("pmc_note_1"), statsNoteX + 8, top2Y + 18 + 8, 0.85F, MUTED);
		drawText(g, t("pmc_note_2"), statsNoteX + 8, top2Y + 18 + 20, 0.85F, MUTED);
		drawText(g, t("pmc_note_3"), statsNoteX + 8, top2Y + 18 + 32, 0.85F, MUTED);
	}

	/**
	 * Maps a raid history code to a bar colour: codes 1 and 2 are green, 3 red, 4 grey, 5 orange,
	 * and any other code uses the faint line colour.
	 */
	private static int outcomeColour(int outcome) {
		switch (outcome) {
			case 1: return GREEN;
			case 2: return GREEN;
			case 3: return RED;
			case 4: return GREY;
			case 5: return ORANGE;
			default: return LINE;
		}
	}

	/**
	 * Fraction of the plot height a history bar fills for each code; unknown codes give 0, but
	 * renderRaidHistoryCard still draws at least 3 px.
	 */
	private static float outcomeHeight(int outcome) {
		switch (outcome) {
			case 1: return 1.0F;
			case 2: return 0.70F;
			case 3: return 0.20F;
			case 4: return 0.30F;
			case 5: return 0.45F;
			default: return 0.0F;
		}
	}

	/**
	 * Codes 1 and 2 count as survivals for the cumulative rate in renderSurvivalCard.
	 */
	private static boolean isSurvival(int outcome) {
		return outcome == 1 || outcome == 2;
	}

	/**
	 * Draws a colour legend and ten bar slots for ExtractionClientData.raidHistory, filled from
	 * the right so the newest entries sit in the last slots.
	 */
	private void renderRaidHistoryCard(GuiGraphics g, int x, int y, int w, int h) {
		card(g, x, y, w, h, t("pmc_raid_history"));

		int legendY = y + 18 + 4;
		String[] legendLabels = { t("survived"), t("kia"), t("mia"), t("left") };
		int[] legendColours = { GREEN, RED, GREY, ORANGE };
		int lx = x + 8;
		for (int i = 0; i < legendLabels.length; i++) {
			g.fill(lx, legendY + 2, lx + 6, legendY + 8, legendColours[i]);
			drawText(g, legendLabels[i], lx + 10, legendY, 0.8F, MUTED);
			// Each legend entry advances by its 6 px swatch, 4 px spacing, the scaled label width
			// and an 8 px gap.
			lx += 12 + (int) (font.width(legendLabels[i]) * 0.8F) + 8;
		}

		List<Integer> history = ExtractionClientData.raidHistory;
		int chartX = x + 14;
		int chartY = legendY + 14;
		int baseline = y + h - 16;
		// The plot height is at least 4 px, so a very short card still produces visible bars.
		int plotH = Math.max(4, baseline - chartY - 4);
		int slots = 10;
		int slotW = (w - 24) / slots;
		// Right-aligns the history. Three entries give a start of 7, so slots 7–9 hold entries 0–2
		// and slots 0–6 show "?". Twelve entries give -2, so slot 0 maps to entry 2 and only the
		// last ten are shown.
		int startIndex = slots - history.size();
		for (int i = 0; i < slots; i++) {
			int bx = chartX + i * slotW;
			int bw = slotW - 3;
			g.fill(bx, baseline - 2, bx + bw, baseline, LINE);
			int histIdx = i - startIndex;
			if (histIdx >= 0 && histIdx < history.size()) {
				int outcome = history.get(histIdx);
				int bh = Math.max(3, (int) (plotH * outcomeHeight(outcome)));
				g.fill(bx, baseline - 2 - bh, bx + bw, baseline - 2, outcomeColour(outcome));
			} else {
				drawCentered(g, "?", bx + bw / 2, baseline - 14, 0.9F, DIM);
			}
			drawCentered(g, String.valueOf(i + 1), bx + bw / 2, baseline + 3, 0.7F, DIM);
		}
		if (history.isEmpty()) {
			drawCentered(g, t("no_raid_history"), x + w / 2, chartY + 6, 0.85F, DIM);
		}
	}

	/**
	 * The metric buttons follow the enum's declaration order, and handleRankingClick maps a button
	 * index back through this same array.
	 */
	private static final LeaderboardMetric[] RANK_METRICS = LeaderboardMetric.values();
	private static final int RANK_BTN_H = 18;
	private static final int RANK_ROW_H = 14;
	private int rankStripX;
	private int rankStripY;
	private int rankBtnW;
	private static final int RANK_PROFILE_BTN_W = 52;
	// Right edges of the table columns, measured back from the list's right edge.
	private static final int[] RANK_COL_RIGHT = { 330, 272, 214, 156, 108, 56, 4 };
	/**
	 * Non-null while a player profile overlay is open; a profile button click sets it and the
	 * close button clears it.
	 */
	private SyncLeaderboardPacket.Row profileRow;
	/**
	 * One entry per drawn profile button as {x, y, width, height, rowIndex}, rebuilt whenever the
	 * table rows are drawn.
	 */
	private final List<int[]> rankRowHits = new ArrayList<>();
	/**
	 * The list that the row indices in rankRowHits refer to, so a click resolves against the rows
	 * that were actually drawn even if the store's list is replaced afterwards.
	 */
	private List<SyncLeaderboardPacket.Row> rankRowsDrawn = List.of();
	/**
	 * Rectangle of the drawn profile overlay; a width of 0 tells handleRankingClick that no
	 * overlay is on screen.
	 */
	private int profileCardX, profileCardY, profileCardW, profileCardH;

	/**
	 * Draws the leaderboard card: metric buttons, column headers, one row per entry that fits,
	 * and, last of all, the profile overlay.
	 */
	private void renderRanking(GuiGraphics g, int x, int y, int w, int h, int mouseX, int mouseY) {
		LeaderboardMetric active = ClientLeaderboardData.metric;
		// Called every frame with the active metric, so switching tabs or metrics leads to a fetch
		// without any extra trigger.
		ClientLeaderboardData.requestIfStale(active);

		card(g, x, y, w, h, t("ranking"));

		// The buttons share the inner width evenly, capped at 96 each; every button is drawn 2 px
		// narrower to leave a gap.
		rankBtnW = Math.min(96, (w - 16) / RANK_METRICS.length);
		rankStripX = x + 8;
		rankStripY = y + 18 + 6;
		for (int i = 0; i < RANK_METRICS.length; i++) {
			int bx = rankStripX + i * rankBtnW;
			boolean on = RANK_METRICS[i] == active;
			boolean hover = mouseX >= bx && mouseX < bx + rankBtnW && mouseY >= rankStripY && mouseY < rankStripY + RANK_BTN_H;
			g.fill(bx, rankStripY, bx + rankBtnW - 2, rankStripY + RANK_BTN_H, on ? 0xCC2A3A2A : CARD_HEAD);
			g.renderOutline(bx, rankStripY, rankBtnW - 2, RANK_BTN_H, on ? ACCENT : LINE);
			drawCentered(g, metricLabel(RANK_METRICS[i]), bx + (rankBtnW - 2) / 2, rankStripY + 5, 0.85F,
					on ? TEXT_STRONG : (hover ? TEXT : MUTED));
		}

		int rx = x + 8;
		int rw = w - 16;
		int headerY = rankStripY + RANK_BTN_H + 8;
		drawText(g, "#", rx, headerY, 0.8F, DIM);
		drawText(g, t("rank_player"), rx + 22, headerY, 0.8F, DIM);
		String[] cols = { t("rank_level"), t("rank_kills"), t("rank_kills_pmc"), t("rank_kills_scav"),
				t("rank_raids"), t("rank_kd"), t("rank_survival") };
		for (int i = 0; i < cols.length; i++) {
			drawColumn(g, cols[i], rx + rw - RANK_COL_RIGHT[i], headerY, DIM);
		}
		int lineY = headerY + 11;
		g.fill(rx, lineY, rx + rw, lineY + 1, LINE);

		List<SyncLeaderboardPacket.Row> rows = ClientLeaderboardData.rows;
		// This returns before rankRowHits is rebuilt and before the overlay is drawn, so the
		// previous frame's hit list and overlay rectangle stay in their fields.
		if (rows.isEmpty()) {
			drawCentered(g, t("rank_empty"), x + w / 2, lineY + 20, 0.9F, DIM);
			return;
		}

		// An empty name matches no row, so nothing is highlighted when no player is loaded.
		String me = this.minecraft.player != null ? this.minecraft.player.getScoreboardName() : "";
		int rowY = lineY + 6;
		int bottom = y + h - 6;
		rankRowHits.clear();
		rankRowsDrawn = rows;
		// Rows stop as soon as the next one would cross the card bottom; rows that are not drawn
		// get no profile button and no hit entry.
		for (int i = 0; i < rows.size() && rowY + RANK_ROW_H <= bottom; i++, rowY += RANK_ROW_H) {
			SyncLeaderboardPacket.Row row = rows.get(i);
			boolean self = row.name().equals(me);
			if (self) {
				g.fill(rx, rowY - 2, rx + rw, rowY + RANK_ROW_H - 4, 0x33E0A04A);
			}
			int nameColour = self ? ACCENT : TEXT;
			// The first three ranks are numbered in the accent colour.
			drawText(g, String.valueOf(i + 1), rx, rowY, 0.9F, i < 3 ? ACCENT : DIM);
			drawText(g, row.name(), rx + 22, rowY, 0.9F, nameColour);
			int col = 0;
			drawColumn(g, String.valueOf(row.level()), rx + rw - RANK_COL_RIGHT[col++], rowY, MUTED);
			drawColumn(g, formatInt(row.kills()), rx + rw - RANK_COL_RIGHT[col++], rowY, TEXT);
			drawColumn(g, formatInt(row.killsPmc()), rx + rw - RANK_COL_RIGHT[col++], rowY, MUTED);
			drawColumn(g, formatInt(row.killsScav()), rx + rw - RANK_COL_RIGHT[col++], rowY, MUTED);
			drawColumn(g, formatInt(row.raids()), rx + rw - RANK_COL_RIGHT[col++], rowY, MUTED);
			drawColumn(g, ratio(row.killDeath()), rx + rw - RANK_COL_RIGHT[col++], rowY, MUTED);
			// The survival column is survived / raids as a rounded percentage, or "-" for a player
			// with no raids.
			drawColumn(g, row.raids() <= 0 ? "-" : percent((float) row.survived() / row.raids()),
					rx + rw - RANK_COL_RIGHT[col++], rowY, MUTED);
			// The profile button sits at a fixed 118 px from the list's left edge.
			int profBtnX = rx + 22 + 96;
			boolean hover = mouseX >= profBtnX && mouseX < profBtnX + RANK_PROFILE_BTN_W && mouseY >= rowY - 2 && mouseY < rowY + RANK_ROW_H - 4;
			g.fill(profBtnX, rowY - 2, profBtnX + RANK_PROFILE_BTN_W, rowY + RANK_ROW_H - 4, hover ? 0xCC2A3A2A : 0x66151A15);
			g.renderOutline(profBtnX, rowY - 2, RANK_PROFILE_BTN_W, 12, hover ? ACCENT : LINE);
			drawCentered(g, t("rank_profile"), profBtnX + RANK_PROFILE_BTN_W / 2, rowY, 0.75F, hover ? TEXT_STRONG : MUTED);
			// The hit rectangle is exactly the 12 px outlined button, tagged with the row index i
			// for handleRankingClick.
			rankRowHits.add(new int[] { profBtnX, rowY - 2, RANK_PROFILE_BTN_W, 12, i });
		}

		// Drawn last so that the overlay covers the table beneath it.
		renderProfileCard(g, x, y, w, h, mouseX, mouseY);
	}

	/**
	 * Draws the selected player's profile over the whole ranking card using ClientProfileData;
	 * when nothing is selected it zeroes profileCardW so clicks fall through to the table.
	 */
	private void renderProfileCard(GuiGraphics g, int x, int y, int w, int h, int mouseX, int mouseY) {
		if (profileRow == null) {
			profileCardW = 0;
			return;
		}
		ReputationData d = ClientProfileData.progression;
		// cover the ranking table so it never shows through
		g.fill(x, y, x + w, y + h, 0xF20A0E0C);
		profileCardX = x;
		profileCardY = y;
		profileCardW = w;
		profileCardH = h;
		// While the profile's name is still empty, the leaderboard row's name serves as the title.
		String title = ClientProfileData.name.isEmpty() ? profileRow.name() : ClientProfileData.name;
		card(g, x, y, w, h, title);
		int cbW = 60;
		// Close button geometry (60 wide, 8 px in from the right, 4 px down, 14 tall) is repeated
		// in handleRankingClick and must stay identical there.
		int cbX = x + w - cbW - 8;
		int cbY = y + 4;
		boolean hover = mouseX >= cbX && mouseX < cbX + cbW && mouseY >= cbY && mouseY < cbY + 14;
		g.fill(cbX, cbY, cbX + cbW, cbY + 14, hover ? 0xCC2A3A2A : 0x66151A15);
		g.renderOutline(cbX, cbY, cbW, 14, hover ? ACCENT : LINE);
		drawCentered(g, t("rank_close"), cbX + cbW / 2, cbY + 3, 0.8F, hover ? TEXT_STRONG : MUTED);

		// Until the progression data arrives only the loading text is shown, but the close button
		// is already drawn and clickable.
		if (d == null) {
			drawCentered(g, t("rank_loading"), x + w / 2, y + h / 2 - 4, 0.9F, DIM);
			return;
		}

		int level = d.getLevel();
		// Deaths are derived the same way as kia(): raids minus survived, left and run-through
		// raids, floored at 0. For example, 20 raids, 12 survived, 3 left and 1 run through give
		// 4.
		int deaths = Math.max(0, d.getRaidCount() - d.getRaidSurvivedCount() - d.getRaidLeftCount() - (int) d.stat("run_throughs"));
		float survival = d.getRaidCount() <= 0 ? 0 : (float) d.getRaidSurvivedCount() / d.getRaidCount();
		int inner = 6;

		// Headline strip for the selected player.
		int stripY = y + 18 + 6;
		int stripH = 46;
		card(g, x + inner, stripY, w - inner * 2, stripH, null);
		// With no deaths the K/D cell shows the raw kill count; otherwise it shows kills divided
		// by deaths.
		String[][] head = {
				{ String.valueOf(level), t("rank_level") },
				{ formatInt(d.getXp()), t("xp_total") },
				{ formatInt(d.getKillsCount()), t("rank_kills") },
				{ formatInt(d.getRaidCount()), t("rank_raids") },
				{ percent(survival), t("rank_survival") },
				{ ratio(deaths <= 0 ? d.getKillsCount() : (float) d.getKillsCount() / deaths), t("rank_kd") },
		};
		// Six cells share the inner width, which is the card width less 6 px of inset on each
		// side.
		int cellW = (w - inner * 2) / head.length;
		for (int i = 0; i < head.length; i++) {
			int cx = x + inner + i * cellW + cellW / 2;
			drawCentered(g, head[i][0], cx, stripY + 10, 1.5F, TEXT_STRONG);
			drawCentered(g, head[i][1], cx, stripY + 32, 0.75F, MUTED);
		}

		int cardsY = stripY + stripH + 10;
		int cardsH = y + h - cardsY - 8;
		int gap = GAP;
		int cardW = (w - inner * 2 - gap * 2) / 3;
		int cx0 = x + inner;
		int cx1 = cx0 + cardW + gap;
		int cx2 = cx1 + cardW + gap;

		statCard(g, cx0, cardsY, cardW, cardsH, t("combat_summary"), new String[][] {
				{ t("pmc_kills"), formatInt((int) d.stat("kills_pmc")) },
				{ t("scav_kills"), formatInt((int) d.stat("kills_scav")) },
				{ t("headshots"), formatInt((int) d.stat("headshots")) },
				{ t("longest_kill_streak"), formatInt((int) d.stat("longest_kill_streak")) },
				{ t("most_kills_raid"), formatInt((int) d.stat("most_kills_in_raid")) },
				{ t("damage_dealt"), formatInt(d.getDamageDealtToBody()) },
				{ t("hit_count"), formatInt(d.getHitsCount()) },
				{ t("ammo_used"), formatInt(d.getAmmoUsed()) },
		});

		statCard(g, cx1, cardsY, cardW, cardsH, t("raid_outcome"), new String[][] {
				{ t("survived"), formatInt(d.getRaidSurvivedCount()) },
				{ t("kia"), formatInt(deaths) },
				{ t("run_through"), formatInt((int) d.stat("run_throughs")) },
				{ t("left"), formatInt(d.getRaidLeftCount()) },
				{ t("longest_survival_streak"), formatInt((int) d.stat("longest_survival_streak")) },
				{ t("current_survival_streak"), formatInt((int) d.stat("survival_streak")) },
				{ t("rank_deaths"), formatInt(deaths) },
				{ t("rank_playtime"), formatOnline(d.getPlayTimeSeconds()) },
		});

		statCard(g, cx2, cardsY, cardW, cardsH, t("looting"), new String[][] {
				{ t("rub_found"), formatLong(d.getRublesFound()) },
				{ t("items_looted"), formatInt(d.getItemsLooted()) },
				{ t("containers_searched"), formatInt(d.getContainersSearched()) },
				{ t("healing_done"), formatInt(d.getHpHealed()) },
				{ t("fractures"), formatInt(d.getFractures()) },
				{ t("limbs_lost"), formatInt(d.getLimbsLost()) },
				{ t("damage_absorbed"), formatInt(d.getDamageAbsorbedByArmor()) },
				{ t("reputation"), String.format("%.2f", d.getReputation()) },
		});
	}

	/**
	 * Right-aligns text at 0.85 scale so that its right edge lands on rightEdge.
	 */
	private void drawColumn(GuiGraphics g, String text, int rightEdge, int y, int colour) {
		int w = (int) (font.width(text) * 0.85F);
		drawText(g, text, rightEdge - w, y, 0.85F, colour);
	}

	/**
	 * Two 15 px picker rows with a 4 px gap give 34 px, which renderCharacterCard reserves above
	 * the player name.
	 */
	private static int uniformBlockHeight() {
		return UNIFORM_ROW_H * 2 + UNIFORM_ROW_GAP;
	}

	/**
	 * A switch expression over the enum without a default must cover every constant, so adding a
	 * metric will not compile until it gets a label here.
	 */
	private String metricLabel(LeaderboardMetric metric) {
		return switch (metric) {
			case LEVEL -> t("rank_level");
			case KILLS -> t("rank_kills");
			case KILLS_PMC -> t("rank_kills_pmc");
			case KILLS_SCAV -> t("rank_kills_scav");
			case KD -> t("rank_kd");
			case RAIDS -> t("rank_raids");
			case SURVIVAL -> t("rank_survival");
			case PLAYTIME -> t("rank_playtime");
		};
	}

	/**
	 * Checks, in order, the open profile overlay, the profile buttons and then the metric strip. A
	 * rankBtnW of 0 means the ranking tab has never been drawn, so nothing here can be hit yet.
	 */
	private boolean handleRankingClick(double mouseX, double mouseY) {
		if (activeRightTab != RightOverallTab.RANKING || rankBtnW <= 0) {
			return false;
		}
		// This includes clicks on the header tabs, because handleClick consults this method before
		// the tab strip; only the uniform rows, tested earlier, still react.
		if (profileRow != null) {
			// profileCardW is non-zero only after the overlay has been drawn, so a click in the
			// frame between opening and drawing is swallowed without checking the close button.
			if (profileCardW > 0) {
				// an open profile swallows every click; only its close button acts
				int cbW = 60;
				int cbX = profileCardX + profileCardW - cbW - 8;
				int cbY = profileCardY + 4;
				boolean onClose = mouseX >= cbX && mouseX < cbX + cbW && mouseY >= cbY && mouseY < cbY + 14;
				if (onClose) {
					ClientItemActionSounds.playUiClick();
					profileRow = null;
					// ClientProfileData.close is called together with clearing profileRow, so the
					// overlay and the profile store are reset in the same step.
					ClientProfileData.close();
					return true;
				}
			}
			return true;
		}
		for (int[] hit : rankRowHits) {
			if (mouseX >= hit[0] && mouseX < hit[0] + hit[2] && mouseY >= hit[1] && mouseY < hit[1] + hit[3]) {
				// The stored index is checked against the drawn list before use, because
				// rankRowHits and rankRowsDrawn are updated at different points in renderRanking.
				if (hit[4] < rankRowsDrawn.size()) {
					ClientItemActionSounds.playUiClick();
					profileRow = rankRowsDrawn.get(hit[4]);
					ClientProfileData.open(profileRow.uuid());
					return true;
				}
			}
		}
		// Clicks outside the metric button row fall through to the tab strip logic in handleClick.
		if (mouseY < rankStripY || mouseY >= rankStripY + RANK_BTN_H) {
			return false;
		}
		// For example, a button width of 80 and a click 170 px into the strip give index 2. The
		// separate mouseX < rankStripX test is needed because the int cast truncates toward zero,
		// so offsets from -79 to -1 would also yield 0.
		int index = (int) ((mouseX - rankStripX) / rankBtnW);
		if (index < 0 || index >= RANK_METRICS.length || mouseX < rankStripX) {
			return false;
		}
		ClientItemActionSounds.playUiClick();
		// The chosen metric is stored globally, the cache is invalidated and a request is made at
		// once instead of waiting for the next frame.
		ClientLeaderboardData.metric = RANK_METRICS[index];
		ClientLeaderboardData.invalidate();
		ClientLeaderboardData.requestIfStale(RANK_METRICS[index]);
		return true;
	}

	private void renderScavPlaceholder(GuiGraphics g, int x, int y, int w, int h) {
		card(g, x, y, w, h, t("scav"));
		int cy = y + h / 2;
		drawCentered(g, t("coming_soon"), x + w / 2, cy - 16, 2.2F, ACCENT);
		drawCentered(g, t("scav_note"), x + w / 2, cy + 14, 1.0F, DIM);
	}

	/**
	 * Plots the cumulative survival rate after each raid in history. For example, codes [1, 3, 2]
	 * give 1.0, then 0.5, then about 0.67, and the last value is printed at the top right.
	 */
	private void renderSurvivalCard(GuiGraphics g, int x, int y, int w, int h) {
		card(g, x, y, w, h, t("survival_rate"));
		drawText(g, t("last_10_raids"), x + 8, y + 18 + 4, 0.8F, DIM);
		int chartX = x + 30;
		int chartY = y + 18 + 18;
		int chartW = w - 40;
		int chartH = h - (chartY - y) - 16;
		// Five gridlines at 0, 25, 50, 75 and 100 percent, with the 0% line at the chart bottom.
		for (int i = 0; i <= 4; i++) {
			int gy = chartY + chartH - chartH * i / 4;
			g.fill(chartX, gy, chartX + chartW, gy + 1, LINE);
			drawText(g, (i * 25) + "%", x + 6, gy - 3, 0.7F, DIM);
		}
		List<Integer> history = ExtractionClientData.raidHistory;
		if (history.isEmpty()) {
			drawCentered(g, t("no_raid_history"), chartX + chartW / 2, chartY + chartH / 2 - 4, 0.85F, DIM);
			return;
		}
		int survived = 0;
		int prevX = 0, prevY = 0;
		for (int i = 0; i < history.size(); i++) {
			if (isSurvival(history.get(i)))
				survived++;
			// The rate counts survivals among the first i + 1 raids, so every point reflects all
			// history up to that raid.
			float rate = (float) survived / (i + 1);
			// A single entry is centred; otherwise the points are spread from the left to the
			// right edge at i / (n - 1) of the width.
			int px = history.size() == 1 ? chartX + chartW / 2 : chartX + chartW * i / (history.size() - 1);
			int py = chartY + chartH - (int) (chartH * rate);
			if (i > 0)
				drawLine(g, prevX, prevY, px, py, ACCENT);
			g.fill(px - 1, py - 1, px + 2, py + 2, ACCENT);
			prevX = px;
			prevY = py;
		}
		float finalRate = (float) survived / history.size();
		String rateLabel = percent(finalRate);
		drawText(g, rateLabel, chartX + chartW - font.width(rateLabel), chartY - 2, 0.8F, ACCENT);
	}

	/**
	 * Draws a line one pixel at a time, taking max(|dx|, |dy|) steps with integer interpolation.
	 * For example, (0, 0) to (4, 2) fills y = 0, 0, 1, 1, 2, and a zero-length line draws nothing.
	 */
	private void drawLine(GuiGraphics g, int x1, int y1, int x2, int y2, int colour) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		int steps = Math.max(Math.abs(dx), Math.abs(dy));
		if (steps == 0)
			return;
		for (int i = 0; i <= steps; i++) {
			int px = x1 + dx * i / steps;
			int py = y1 + dy * i / steps;
			g.fill(px, py, px + 1, py + 1, colour);
		}
	}

	/**
	 * Draws a donut chart of raid outcomes pixel by pixel and a legend with counts and percentages
	 * on the right.
	 */
	private void renderOutcomeCard(GuiGraphics g, int x, int y, int w, int h) {
		card(g, x, y, w, h, t("raid_outcome"));
		int total = ExtractionClientData.raidCount;
		int survived = ExtractionClientData.raidSurvivedCount;
		int left = ExtractionClientData.raidLeftCount;
		int runThrough = runThroughs();
		int kia = kia();

		drawText(g, t("total_count") + " " + total, x + 8, y + 18 + 4, 0.8F, DIM);

		int donutCx = x + 54;
		int donutCy = y + h / 2 + 6;
		// The radius is the smaller of 36 and a third of the card height, and the ring is 9 px
		// thick.
		int outerR = Math.min(36, h / 3);
		int innerR = outerR - 9;
		// Segment order is survived, KIA, run through, left, and it matches the colours and legend
		// rows below.
		float[] fractions = { share(survived, total), share(kia, total), share(runThrough, total), share(left, total) };
		int[] colours = { GREEN, RED, GREY, ORANGE };
		for (int dx = -outerR; dx <= outerR; dx++) {
			for (int dy = -outerR; dy <= outerR; dy++) {
				int dd = dx * dx + dy * dy;
				if (dd > outerR * outerR || dd < innerR * innerR)
					continue;
				// atan2(dx, -dy) measures from the top of the ring and, with screen y pointing
				// down, grows clockwise: the top pixel gives 0 and the rightmost pixel gives a
				// quarter turn.
				double angle = Math.atan2(dx, -dy);
				if (angle < 0)
					angle += Math.PI * 2;
				float sweep = (float) (angle / (Math.PI * 2));
				// Pixels past the last segment fall back to grey, or to a dark ring when no raids
				// are recorded and every fraction is 0.
				int colour = total <= 0 ? 0xFF20261F : GREY;
				float acc = 0;
				// Accumulated shares select the segment; with fractions 0.5, 0.25, 0.25 and 0, a
				// sweep of 0.6 falls in the second, red, segment.
				for (int i = 0; i < fractions.length; i++) {
					if (sweep >= acc && sweep < acc + fractions[i]) {
						colour = colours[i];
						break;
					}
					acc += fractions[i];
				}
				g.fill(donutCx + dx, donutCy + dy, donutCx + dx + 1, donutCy + dy + 1, colour);
			}
		}
		drawCentered(g, String.valueOf(total), donutCx, donutCy - 8, 1.4F, TEXT_STRONG);
		drawCentered(g, t("total_caps"), donutCx, donutCy + 6, 0.7F, DIM);

		String[][] legend = {
				{ t("survived"), survived + " (" + percent(share(survived, total)) + ")" },
				{ t("kia"), kia + " (" + percent(share(kia, total)) + ")" },
				{ t("run_through"), runThrough + " (" + percent(share(runThrough, total)) + ")" },
				{ t("left"), left + " (" + percent(share(left, total)) + ")" },
		};
		int[] legendColours = { GREEN, RED, GREY, ORANGE };
		int legendX = x + 100;
		int legendY = y + 18 + 16;
		for (int i = 0; i < legend.length; i++) {
			int ry = legendY + i * 14;
			g.fill(legendX, ry + 2, legendX + 6, ry + 8, legendColours[i]);
			drawText(g, legend[i][0], legendX + 12, ry, 0.9F, TEXT);
			String valStr = legend[i][1];
			drawText(g, valStr, x + w - 8 - (int) (font.width(valStr) * 0.9F), ry, 0.9F, MUTED);
		}
	}

	/**
	 * Draws eight evenly spaced summary cells with thin dividers between neighbours.
	 */
	private void renderFooter(GuiGraphics g, int x, int y, int w, int h) {
		card(g, x, y, w, h, null);
		String[][] foot = {
				{ ratio(killDeath()), t("kd_overall") },
				{ formatInt(ExtractionClientData.killsCount), t("kills") },
				{ percent(survivalRate()), t("survival_rate_plain") },
				{ distanceKm(), t("travelled") },
				{ formatLong(ExtractionClientData.rublesFound), t("rub_found") },
				{ formatInt(ExtractionClientData.itemsLooted), t("items_looted") },
				{ formatInt(ExtractionClientData.containersSearched), t("containers_searched") },
				{ formatOnline(ExtractionClientData.playTimeSeconds), t("total_playtime") },
		};
		int cellW = w / foot.length;
		for (int i = 0; i < foot.length; i++) {
			int cx = x + cellW * i + cellW / 2;
			if (i > 0)
				g.fill(x + cellW * i, y + 8, x + cellW * i + 1, y + h - 8, LINE);
			drawCentered(g, foot[i][0], cx, y + 10, 1.3F, TEXT_STRONG);
			drawCentered(g, foot[i][1], cx, y + 28, 0.8F, MUTED);
		}
	}

	/**
	 * Height of a card's title bar; the recurring y + 18 offsets in the layouts above refer to
	 * this same value.
	 */
	private static final int CARD_TITLE_H = 18;

	/**
	 * Draws a filled, outlined box and, when title is non-null, a header bar with the title; a
	 * null title gives a plain box.
	 */
	private void card(GuiGraphics g, int x, int y, int w, int h, String title) {
		g.fill(x, y, x + w, y + h, CARD_BG);
		g.renderOutline(x, y, w, h, LINE);
		if (title == null) {
			return;
		}
		g.fill(x + 1, y + 1, x + w - 1, y + CARD_TITLE_H, CARD_HEAD);
		drawText(g, title, x + 8, y + 5, 0.95F, TEXT);
	}

	/**
	 * Row pitch inside stat cards; handleScroll also uses it, moving two rows per wheel notch.
	 */
	private static final int ROW_H = 14;
	private static final int SCROLLBAR_W = 3;
	/**
	 * Pixel scroll offset per card title, kept across frames and tab switches.
	 */
	private final Map<String, Double> cardScroll = new HashMap<>();
	// Last-drawn rect per stat card title, used to route mouse-wheel scrolls to the card under the cursor.
	private final Map<String, int[]> cardBounds = new HashMap<>();

	/**
	 * Draws a titled card whose label/value rows scroll inside a clipped viewport, and records its
	 * bounds for handleScroll.
	 */
	private void statCard(GuiGraphics g, int x, int y, int w, int h, String title, String[][] rows) {
		card(g, x, y, w, h, title);
		cardBounds.put(title, new int[] { x, y, w, h });

		int viewportTop = y + CARD_TITLE_H + 6;
		int viewportBottom = y + h - 4;
		int viewportH = viewportBottom - viewportTop;

		int contentH = rows.length * ROW_H;
		// The stored offset is clamped on every draw because handleScroll only enforces the lower
		// bound. For example, 16 rows make 224 px of content, so a 120 px viewport allows offsets
		// up to 104.
		double scroll = clampScroll(cardScroll.getOrDefault(title, 0.0), contentH, viewportH);
		cardScroll.put(title, scroll);

		boolean overflows = contentH > viewportH;
		int rowInsetRight = overflows ? SCROLLBAR_W + 4 : 0;
		int rowRight = x + w - 8 - rowInsetRight;

		// The scissor clips partially visible rows to the viewport, and it must be disabled again
		// before the scrollbar is drawn.
		g.enableScissor(x + 1, viewportTop, x + w - 1, viewportBottom);

		int rowY = viewportTop - (int) scroll;
		for (String[] row : rows) {
			// Rows entirely outside the viewport are skipped, though the row position still
			// advances past them.
			if (rowY + ROW_H >= viewportTop && rowY <= viewportBottom) {
				drawText(g, row[0], x + 8, rowY, 0.9F, MUTED);
				int vw = (int) (font.width(row[1]) * 0.9F);
				// Placeholder "-" values are drawn in the dim colour.
				int valueColor = "-".equals(row[1]) ? DIM : TEXT;
				drawText(g, row[1], rowRight - vw, rowY, 0.9F, valueColor);
			}
			rowY += ROW_H;
		}

		g.disableScissor();

		if (!overflows) {
			return;
		}
		int trackX = x + w - 3 - SCROLLBAR_W;
		g.fill(trackX, viewportTop, trackX + SCROLLBAR_W, viewportBottom, 0x66000000);
		// The thumb is sized in proportion to the visible share, with a minimum of 12. With a 120
		// px viewport and 224 px of content it is 64 tall, leaving 56 px of travel, so an offset
		// of 52 moves it down 28 px.
		int thumbH = Math.max(12, viewportH * viewportH / contentH);
		int travel = viewportH - thumbH;
		int maxScroll = contentH - viewportH;
		int thumbY = viewportTop + (maxScroll <= 0 ? 0 : (int) (scroll * travel / maxScroll));
		g.fill(trackX, thumbY, trackX + SCROLLBAR_W, thumbY + thumbH, ACCENT);
	}

	private static double clampScroll(double scroll, int contentH, int viewportH) {
		return Math.max(0.0, Math.min(scroll, Math.max(0, contentH - viewportH)));
	}

	/**
	 * Scrolls the first recorded card whose rectangle contains the mouse and returns false when
	 * none does. A positive scrollY moves the content back toward the top by 28 px per unit,
	 * stopping at 0, and the lower limit is applied on the next draw.
	 */
	public boolean handleScroll(double mouseX, double mouseY, double scrollY) {
		for (Map.Entry<String, int[]> e : cardBounds.entrySet()) {
			int[] b = e.getValue();
			if (mouseX < b[0] || mouseX >= b[0] + b[2] || mouseY < b[1] || mouseY >= b[1] + b[3]) {
				continue;
			}
			double cur = cardScroll.getOrDefault(e.getKey(), 0.0);
			cardScroll.put(e.getKey(), Math.max(0.0, cur - scrollY * ROW_H * 2));
			return true;
		}
		return false;
	}

	/**
	 * Colours are ARGB ints as the GuiGraphics fill and text calls expect; the alpha byte of the
	 * LINE and CARD_* colours makes them translucent.
	 */
	private static final int TEXT = 0xFFE2E5DC;
	private static final int TEXT_STRONG = 0xFFFFFFFF;
	private static final int MUTED = 0xFF8F978D;
	private static final int DIM = 0xFF59625C;
	private static final int LINE = 0x552F3834;
	private static final int CARD_BG = 0xCC0C0F0C;
	private static final int CARD_HEAD = 0xCC141A14;
	private static final int ACCENT = 0xFFE0A04A;
	private static final int GREEN = 0xFF8CE15D;
	private static final int RED = 0xFFE14A4A;
	private static final int ORANGE = 0xFFFF8A32;
	private static final int GREY = 0xFF7A837C;

	/**
	 * Draws a muted key and its value 4 px after the key's scaled width, both at 0.85 scale.
	 */
	private void drawKeyValue(GuiGraphics g, int x, int y, String key, String value) {
		drawText(g, key, x, y, 0.85F, MUTED);
		drawText(g, value, x + (int) (font.width(key) * 0.85F) + 4, y, 0.85F, TEXT);
	}

	private void drawCentered(GuiGraphics g, String text, int cx, int y, float scale, int color) {
		int w = (int) (font.width(text) * scale);
		drawText(g, text, cx - w / 2, y, scale, color);
	}

	/**
	 * Draws text scaled about (x, y) by pushing a pose, translating and then scaling, so callers
	 * pass unscaled screen coordinates; the text is drawn without a shadow.
	 */
	private void drawText(GuiGraphics g, String text, int x, int y, float scale, int color) {
		g.pose().pushPose();
		g.pose().translate(x, y, 0);
		g.pose().scale(scale, scale, 1.0F);
		g.drawString(font, text, 0, 0, color, false);
		g.pose().popPose();
	}

	/**
	 * The result is floored at 0, so counters that disagree never produce a negative KIA count.
	 */
	private int kia() {
		// Raids that were neither survived, left nor run through count as KIA.
		return Math.max(0, ExtractionClientData.raidCount - ExtractionClientData.raidSurvivedCount
				- ExtractionClientData.raidLeftCount - runThroughs());
	}

	private int runThroughs() {
		return (int) ExtractionClientData.stat("run_throughs");
	}

	private float survivalRate() {
		return share(ExtractionClientData.raidSurvivedCount, ExtractionClientData.raidCount);
	}

	private float leaveRate() {
		return share(ExtractionClientData.raidLeftCount, ExtractionClientData.raidCount);
	}

	/**
	 * With no KIA the ratio is the kill count itself, so 7 kills give 7.00; 9 kills and 3 KIA give
	 * 3.00.
	 */
	private float killDeath() {
		int kia = kia();
		return kia <= 0 ? ExtractionClientData.killsCount : (float) ExtractionClientData.killsCount / kia;
	}

	/**
	 * Returns 0 instead of dividing when the total is 0 or negative.
	 */
	private static float share(int part, int total) {
		return total <= 0 ? 0.0F : (float) part / total;
	}

	/**
	 * Sums trader price times stack count over every non-empty stash item, and returns 0 when no
	 * stash is loaded.
	 */
	private static long stashValue() {
		StashData stashData = ClientPlayerData.getStash();
		if (stashData == null || stashData.getStash() == null) {
			return 0L;
		}
		long total = 0L;
		for (PlacedItem placed : stashData.getStash().getItems()) {
			ItemStack item = placed.getItem().getStack();
			if (item.isEmpty()) {
				continue;
			}
			total += TraderPriceIndex.priceOf(item.getItem()) * item.getCount();
		}
		return total;
	}

	/**
	 * Hits per round as a two-decimal fraction, so 45 hits from 180 rounds give 0.25;
	 * accuracyPercent shows the same as 25%.
	 */
	private static String accuracy() {
		if (ExtractionClientData.ammoUsed <= 0) {
			return "-";
		}
		return String.format("%.2f", (float) ExtractionClientData.hitsCount / ExtractionClientData.ammoUsed);
	}

	private static String accuracyPercent() {
		if (ExtractionClientData.ammoUsed <= 0) {
			return "-";
		}
		return percent((float) ExtractionClientData.hitsCount / ExtractionClientData.ammoUsed);
	}

	/**
	 * Kills divided by play time in minutes, so 30 kills over 3600 seconds give 0.50; no play time
	 * gives "-".
	 */
	private static String killsPerMinute() {
		if (ExtractionClientData.playTimeSeconds <= 0) {
			return "-";
		}
		return String.format("%.2f", ExtractionClientData.killsCount / (ExtractionClientData.playTimeSeconds / 60.0F));
	}

	/**
	 * Every label key gets the "ui.syvilor.overall." prefix before it is translated.
	 */
	private static String t(String key) {
		return I18n.get("ui.syvilor.overall." + key);
	}

	/**
	 * Like statOrZero, but a zero or negative value becomes "-".
	 */
	private static String stat(String key) {
		long value = ExtractionClientData.stat(key);
		return value <= 0L ? "-" : String.format(Locale.ROOT, "%,d", value).replace(",", " ");
	}

	/**
	 * Groups digits with spaces under a fixed locale, so 1234567 becomes "1 234 567" and zero
	 * still shows as 0.
	 */
	private static String statOrZero(String key) {
		return String.format(Locale.ROOT, "%,d", ExtractionClientData.stat(key)).replace(",", " ");
	}

	/**
	 * Treats the stat as epoch milliseconds and formats it as day.month.year in the system time
	 * zone.
	 */
	private static String statDate(String key) {
		long millis = ExtractionClientData.stat(key);
		if (millis <= 0L) {
			return "-";
		}
		return Instant.ofEpochMilli(millis)
				.atZone(ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
	}

	/**
	 * The stat is in centimetres, so 250000 becomes "2.500 km" (the decimal mark follows the
	 * default locale).
	 */
	private static String distanceKm() {
		long centimeters = ExtractionClientData.stat("distance_cm");
		if (centimeters <= 0L) {
			return "-";
		}
		double km = centimeters / 100000.0;
		return String.format("%.3f km", km);
	}

	private static String longestShot() {
		long meters = ExtractionClientData.stat("longest_shot");
		return meters <= 0L ? "-" : meters + " m";
	}

	/**
	 * Formats seconds as minutes:seconds, so 754 gives "12:34"; minutes are not wrapped into
	 * hours.
	 */
	private static String longestSurvivalTime() {
		long seconds = ExtractionClientData.stat("longest_survival_time");
		if (seconds <= 0L) {
			return "-";
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	private static String killsWith(WeaponClass weaponClass) {
		return statOrZero(StatKeys.killsWithWeapon(weaponClass.name()));
	}

	/**
	 * Picks the body part with the lowest recorded damage, keeping the first in enum order on ties
	 * because the test is strict. It returns "-" unless at least one part has taken some damage.
	 */
	private static String leastDamagedArea() {
		String best = null;
		long bestDamage = Long.MAX_VALUE;
		boolean any = false;
		for (BodyPart part : BodyPart.values()) {
			long damage = ExtractionClientData.stat(StatKeys.damageToPart(part.name()));
			if (damage > 0L) {
				any = true;
			}
			if (damage < bestDamage) {
				bestDamage = damage;
				best = part.name().replace('_', ' ');
			}
		}
		return any && best != null ? best : "-";
	}

	/**
	 * Kills at least twice the survived raids (and above 0) give the first class, so 10 kills and
	 * 5 survivals qualify; 4 kills and 5 survivals give the second; 5 and 5 fall to the last.
	 */
	private String survivorClass() {
		int kills = ExtractionClientData.killsCount;
		int survived = ExtractionClientData.raidSurvivedCount;
		if (kills >= survived * 2 && kills > 0) {
			return t("class_neutralizer");
		}
		if (survived > kills) {
			return t("class_survivor");
		}
		return t("class_unknown");
	}

	/**
	 * Total play time divided by the raid count, shown as minutes:seconds; for example, 3600 s
	 * over 4 raids gives "15:00".
	 */
	private String averageLifeSpan() {
		if (ExtractionClientData.raidCount <= 0) {
			return "-";
		}
		int avg = ExtractionClientData.playTimeSeconds / ExtractionClientData.raidCount;
		return String.format("%02d:%02d", avg / 60, avg % 60);
	}

	/**
	 * Splits seconds into hours and zero-padded minutes, so 3725 gives "1h02m".
	 */
	private String formatOnline(int totalSec) {
		int h = totalSec / 3600;
		int m = (totalSec % 3600) / 60;
		return h + "h" + String.format("%02d", m) + "m";
	}

	/**
	 * Rounds to a whole percent, so 0.666 gives 67%.
	 */
	private static String percent(float fraction) {
		return Math.round(fraction * 100.0F) + "%";
	}

	private static String ratio(float value) {
		return String.format("%.2f", value);
	}

	private String formatInt(int value) {
		return String.format(Locale.ROOT, "%,d", value).replace(",", " ");
	}

	private String formatLong(long value) {
		return String.format(Locale.ROOT, "%,d", value).replace(",", " ");
	}

	/**
	 * Top of each picker row; -1 means the pickers were not drawn, and handleUniformClick then
	 * ignores clicks.
	 */
	private int upperRowY = -1;
	private int lowerRowY = -1;
	/**
	 * Horizontal extent shared by both rows, written while drawing and read by handleUniformClick.
	 */
	private int uniformRowX;
	private int uniformRowW;
	private static final int UNIFORM_ROW_H = 15;
	private static final int UNIFORM_ROW_GAP = 4;
	private static final int UNIFORM_ARROW_W = 14;

	private static final float UNIFORM_LABEL_SCALE = 0.75F;
	private static final float UNIFORM_VALUE_SCALE = 0.9F;

	/**
	 * Draws the upper and lower clothing rows and records their geometry. Without a character or
	 * side it resets the rows to -1 so no stale rows can be clicked.
	 */
	private void drawUniformPickers(GuiGraphics g, int cardX, int cardW, int yTop) {
		CharacterData character = ClientPlayerData.getCharacter();
		if (character == null || character.getSide() == null) {
			upperRowY = -1;
			lowerRowY = -1;
			return;
		}
		// The rows are at most 168 px wide, leaving at least 22 px of card on each side, and are
		// centred in the card.
		this.uniformRowW = Math.min(168, cardW - 44);
		this.uniformRowX = cardX + (cardW - uniformRowW) / 2;

		this.upperRowY = yTop;
		this.lowerRowY = yTop + UNIFORM_ROW_H + UNIFORM_ROW_GAP;

		drawUniformRow(g, upperRowY, t("uniform_upper"), clothingLabel(character.getUpperClothing().name()));
		drawUniformRow(g, lowerRowY, t("uniform_lower"), clothingLabel(character.getLowerClothing().name()));
	}

	/**
	 * Draws a row with arrow glyphs in 14 px zones at each end, the label left-aligned and the
	 * value right-aligned between them; clicks are split by row halves, not by these zones.
	 */
	private void drawUniformRow(GuiGraphics g, int rowY, String label, String value) {
		int right = uniformRowX + uniformRowW;
		g.fill(uniformRowX, rowY, right, rowY + UNIFORM_ROW_H, 0x66151A15);
		g.renderOutline(uniformRowX, rowY, uniformRowW, UNIFORM_ROW_H, LINE);
		drawCentered(g, "<", uniformRowX + UNIFORM_ARROW_W / 2, rowY + 4, 0.9F, MUTED);
		drawCentered(g, ">", right - UNIFORM_ARROW_W / 2, rowY + 4, 0.9F, MUTED);
		int textLeft = uniformRowX + UNIFORM_ARROW_W;
		int textRight = right - UNIFORM_ARROW_W;

		drawText(g, label, textLeft + 2, rowY + 4, UNIFORM_LABEL_SCALE, MUTED);
		int vw = (int) Math.ceil(font.width(value) * UNIFORM_VALUE_SCALE);
		drawText(g, value, textRight - 2 - vw, rowY + 4, UNIFORM_VALUE_SCALE, TEXT);
	}

	/**
	 * Turns a constant name into words: it splits on underscores, skips empty parts and
	 * capitalises only the first letter, so "AB_CD" becomes "Ab Cd".
	 */
	private static String clothingLabel(String enumName) {
		StringBuilder sb = new StringBuilder();
		for (String part : enumName.split("_")) {
			if (part.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(part.charAt(0)).append(part.substring(1).toLowerCase(Locale.ROOT));
		}
		return sb.toString();
	}

	/**
	 * A click on the left half of a row steps back through the selectable clothing and a click on
	 * the right half steps forward; only the clicked row changes.
	 */
	private boolean handleUniformClick(double mouseX, double mouseY) {
		if (upperRowY < 0) {
			return false;
		}
		if (mouseX < uniformRowX || mouseX >= uniformRowX + uniformRowW) {
			return false;
		}
		boolean inUpper = mouseY >= upperRowY && mouseY < upperRowY + UNIFORM_ROW_H;
		boolean inLower = mouseY >= lowerRowY && mouseY < lowerRowY + UNIFORM_ROW_H;
		if (!inUpper && !inLower) {
			return false;
		}
		CharacterData character = ClientPlayerData.getCharacter();
		if (character == null) {
			return false;
		}
		// The split point is the exact middle of the row, compared as a double so odd widths
		// divide evenly.
		int direction = mouseX < uniformRowX + uniformRowW / 2.0 ? -1 : 1;
		boolean creative = this.minecraft.player != null && this.minecraft.player.isCreative();
		UpperClothing upper = character.getUpperClothing();
		LowerClothing lower = character.getLowerClothing();
		if (inUpper) {
			upper = cycle(UniformAssets.selectableUpper(creative, character), upper, direction);
		} else {
			lower = cycle(UniformAssets.selectableLower(creative, character), lower, direction);
		}
		// Both pieces are written back locally first, so the next frame shows the change before
		// the server replies.
		character.setUpperClothing(upper);
		character.setLowerClothing(lower);
		// The packet always carries both pieces, the unchanged one included.
		PacketDistributor.sendToServer(new SetUniformPacket(upper, lower));
		ClientItemActionSounds.playUiClick();
		return true;
	}

	/**
	 * Steps from the current value to the next or previous entry with wrap-around, matching by
	 * identity.
	 */
	private static <T> T cycle(T[] values, T current, int direction) {
		int index = 0;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == current) {
				index = i;
				break;
			}
		}
		// floorMod keeps the index in range when stepping back from 0; with five values, 0 - 1
		// wraps to 4. A current value missing from the array is treated as index 0.
		return values[Math.floorMod(index + direction, values.length)];
	}

	/**
	 * Tries the uniform rows, then the ranking area, then the tab strip, and returns true when any
	 * of them handles the click; the order decides which element wins when hit areas overlap.
	 */
	public boolean handleClick(double mouseX, double mouseY) {
		if (handleUniformClick(mouseX, mouseY)) {
			return true;
		}
		if (handleRankingClick(mouseX, mouseY)) {
			return true;
		}
		// These range tests include the right and bottom edges, so a click exactly at the strip's
		// right end computes index 4 and is rejected by the bounds test below.
		if (mouseY < tabStripY || mouseY > tabStripY + 26)
			return false;
		if (mouseX < tabStripX || mouseX > tabStripX + tabStripW)
			return false;
		// Dividing the strip width by four recovers the tabW used in renderHeader, because the
		// strip was built as tabW * 4.
		int tabW = tabStripW / RightOverallTab.values().length;
		int index = (int) ((mouseX - tabStripX) / tabW);
		if (index < 0 || index >= RightOverallTab.values().length)
			return false;
		ClientItemActionSounds.playUiClick();
		this.activeRightTab = RightOverallTab.values()[index];
		return true;
	}
}
