/*
 * Renders the achievements tab: a title, a row of category tabs (ALL plus one per
 * AchievementCategory), a clipped list of category headers each followed by cards, a scroll bar
 * and a grand-total line. The only mutable state is the selected tab index and the scroll offset;
 * init and any switch to a different tab reset the offset to zero. An achievement counts as done
 * if its id is in ExtractionClientData's completed set or its definition reports completion
 * against the client's stats. The input handlers recompute tab and list geometry with the same
 * formulas render uses, so clicks and scroll limits match what is drawn.
 */
package syvilor.client.screen.hub.panels;

import syvilor.achievement.AchievementCategory;
import syvilor.achievement.AchievementDef;
import syvilor.achievement.AchievementStats;
import syvilor.achievement.Achievements;
import syvilor.client.ExtractionClientData;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Achievement list panel inside the hub, with per-category tabs.
 *   - Top row: category tabs (ALL + one per category)
 *   - Below: achievements grouped by category, scrollable via mouse wheel
 *   - Completed ones are highlighted and marked with a check mark
 */
public final class HubAchievementsPanel implements HubContentPanel {

	/**
	 * Set in init; render, mouseScrolled and tabRowY dereference it, so init must run before any
	 * of them.
	 */
	private SafeZoneHubScreen host;

	// ── Tier colours ──────────────────────────────────────────────────────────
	private static final int TIER_BRONZE  = 0xFFCD7F32;
	private static final int TIER_SILVER  = 0xFFC0C0C0;
	private static final int TIER_GOLD    = 0xFFFFD700;
	private static final int TIER_DIAMOND = 0xFFB9F2FF;

	// ── Layout constants ──────────────────────────────────────────────────────
	private static final int LIST_X         = 60;
	private static final int LIST_W         = 660;
	private static final int CAT_HEADER_H   = 36;
	/** Full card height (incl. progress bar). */
	private static final int ACHIEVEMENT_CARD_H = 72;
	private static final int CARD_GAP       = 4;
	private static final int TAB_H          = 28;
	private static final int SCROLL_BAR_W   = 4;

	// ── Colours ───────────────────────────────────────────────────────────────
	private static final int COLOR_BG            = 0xCC10140F;
	private static final int COLOR_BG_HOVER      = 0xDD1A1F1A;
	private static final int COLOR_BG_COMPLETED  = 0xCC0D1810;
	private static final int COLOR_BORDER        = 0x553B3C37;
	private static final int COLOR_TEXT_MAIN     = 0xFFE8E8E8;
	private static final int COLOR_TEXT_MUTED    = 0xFF6F766B;
	private static final int COLOR_TEXT_ACCENT   = 0xFFC8C8C8;
	private static final int COLOR_TEXT_DONE     = 0xFF7AB06A;
	private static final int COLOR_TEXT_TIER     = TIER_GOLD;
	private static final int COLOR_PROGRESS_BG   = 0x44252525;
	private static final int COLOR_PROGRESS_FILL = 0xFF7AB06A;
	private static final int COLOR_PROGRESS_DONE = TIER_GOLD;

	// ── Tab state ─────────────────────────────────────────────────────────────
	// Index 0 = ALL, index 1..n = specific category
	private int activeTab = 0;
	/**
	 * Tab index i > 0 maps to AchievementCategory.values()[i - 1], so the tab order follows the
	 * enum's declaration order.
	 */
	private static final int TAB_ALL = 0;

	private static String tabLabel(int index) {
		return index == 0 ? "ALL" : AchievementCategory.values()[index - 1].name();
	}

	private static int tabColor(int index) {
		return index == 0 ? COLOR_TEXT_MUTED : AchievementCategory.values()[index - 1].color();
	}

	private static int tabCount() {
		return AchievementCategory.values().length + 1;
	}

	/**
	 * Pixels scrolled down from the list top, kept within [0, maxScroll] by both render and
	 * mouseScrolled.
	 */
	private double scrollOffset = 0.0;

	@Override
	public HubNavTab tab() { return HubNavTab.ACHIEVEMENTS; }

	@Override
	public void init(SafeZoneHubScreen host) {
		this.host = host;
		scrollOffset = 0.0;
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		Minecraft mc = Minecraft.getInstance();
		Font font = mc.font;
		HubLayout layout = host.layout();
		AchievementStats stats = ExtractionClientData.ACHIEVEMENT_STATS;

		// ── Title ────────────────────────────────────────────────────────────
		int topY = layout.contentY() + 10;
		String header = "A C H I E V E M E N T S";
		int cx = layout.screenW() / 2;
		g.drawString(font, header, cx - font.width(header) / 2, topY, 0xFFC9C9C0, false);
		// The divider spans 140 px, centred under the title.
		g.fill(cx - 70, topY + font.lineHeight + 6, cx + 70, topY + font.lineHeight + 7, 0x443B3C37);
		int tabY = topY + font.lineHeight + 16;

		// This width and the tab x formula must stay equal to those in mouseClicked, or clicks
		// will land on the wrong tab.
		int tabW = 120;
		for (int i = 0; i < tabCount(); i++) {
			int tx = LIST_X + i * tabW;
			boolean hovered = mouseX >= tx && mouseX < tx + tabW && mouseY >= tabY && mouseY < tabY + TAB_H;
			int bg = i == activeTab ? 0xCC3B3C37 : hovered ? 0x663B3C37 : 0x4410140F;
			String label = tabLabel(i);

			g.fill(tx, tabY, tx + tabW, tabY + TAB_H, bg);
			g.fill(tx, tabY, tx + tabW, tabY + 1, i == activeTab ? tabColor(i) : 0x00000000);
			int labelX = tx + tabW / 2 - font.width(label) / 2;
			g.drawString(font, label, labelX, tabY + (TAB_H - font.lineHeight) / 2 + 1, i == activeTab ? tabColor(i) : COLOR_TEXT_MUTED, false);
		}

		// ── Content ──────────────────────────────────────────────────────────────
		List<AchievementCategory> shown = shownCategories();
		int listTop = tabY + TAB_H + 8;
		int contentH = contentHeight(shown);
		// The visible list height stops 20 px above the content bottom, which leaves room for the
		// summary line drawn at contentH - 12.
		int viewH = layout.contentY() + layout.contentH() - listTop - 20;
		// For example, one category with 5 cards is 36 + 5 × 76 = 416 px tall; with viewH = 300
		// the maxScroll is 116.
		int maxScroll = Math.max(0, contentH - viewH);

		// Clamp scroll offset
		if (scrollOffset < 0) { scrollOffset = 0; }
		if (scrollOffset > maxScroll) { scrollOffset = maxScroll; }

		// Clipping keeps headers and cards scrolled above listTop or below the view from drawing
		// over the tabs or the summary.
		g.enableScissor(LIST_X, listTop, LIST_X + LIST_W, listTop + viewH);

		// The cast truncates the fractional offset, so positions shift in whole pixels.
		int cy = listTop - (int) scrollOffset;

		for (AchievementCategory cat : shown) {
			List<AchievementDef> entries = Achievements.inCategory(cat);
			g.fill(LIST_X, cy, LIST_X + LIST_W, cy + CAT_HEADER_H, COLOR_BG);
			g.fill(LIST_X, cy, LIST_X + LIST_W, cy + 2, cat.color());
			g.drawString(font, cat.name(), LIST_X + 14, cy + (CAT_HEADER_H - font.lineHeight) / 2 + 1,
					cat.color(), false);

			int doneCount = 0;
			for (AchievementDef a : entries) {
				if (isCompleted(a, stats)) doneCount++;
			}
			// The count is per category, independent of the scroll position.
			String doneStr = doneCount + "/" + entries.size() + " completed";
			g.drawString(font, doneStr, LIST_X + LIST_W - font.width(doneStr) - 14,
					cy + (CAT_HEADER_H - font.lineHeight) / 2 + 1, COLOR_TEXT_MUTED, false);

			cy += CAT_HEADER_H;

			for (AchievementDef a : entries) {
				drawAchievementCard(g, font, LIST_X, cy, LIST_W, a, stats, mouseX, mouseY);
				cy += ACHIEVEMENT_CARD_H + CARD_GAP;
			}
		}

		g.disableScissor();

		// ── Scroll bar ───────────────────────────────────────────────────────
		if (maxScroll > 0) {
			// The thumb height is proportional to the visible fraction and at least 20 px: with
			// 300 × 300 / 416 in integer math it is 216. Its top then moves over the remaining 84
			// px in proportion to scrollOffset / maxScroll.
			int sbH = Math.max(20, viewH * viewH / contentH);
			int sbY = listTop + (int)(scrollOffset / maxScroll * (viewH - sbH));
			g.fill(LIST_X + LIST_W + 4, sbY, LIST_X + LIST_W + 4 + SCROLL_BAR_W, sbY + sbH, 0x773B3C37);
		}

		// ── Summary line ─────────────────────────────────────────────────────
		int totalAll = 0, totalDone = 0;
		// The totals cover every achievement whatever tab is selected; when the list is empty, 0
		// == 0 still selects the gold colour.
		for (AchievementDef a : Achievements.all()) {
			totalAll++;
			if (isCompleted(a, stats)) totalDone++;
		}

		String summary = "Total: " + totalDone + " / " + totalAll + " achievements completed";
		int sumW = font.width(summary);
		g.drawString(font, summary, cx - sumW / 2, layout.contentY() + layout.contentH() - 12,
				totalDone == totalAll ? COLOR_TEXT_TIER : COLOR_TEXT_MUTED, false);
	}

	private static boolean isCompleted(AchievementDef def, AchievementStats stats) {
		// Either source is enough, so a server-marked id counts as complete even if the local
		// stats fall short.
		return ExtractionClientData.completedAchievements.contains(def.id()) || def.isComplete(stats);
	}

	private void drawAchievementCard(GuiGraphics g, Font font, int x, int y, int w,
									 AchievementDef a, AchievementStats stats, int mouseX, int mouseY) {
		boolean completed = isCompleted(a, stats);
		boolean hovered = mouseX >= x && mouseX < x + w
				&& mouseY >= y && mouseY < y + ACHIEVEMENT_CARD_H;

		// The completed background takes precedence over the hover highlight.
		int bg = completed ? COLOR_BG_COMPLETED : (hovered ? COLOR_BG_HOVER : COLOR_BG);
		g.fill(x, y, x + w, y + ACHIEVEMENT_CARD_H, bg);
		g.fill(x, y + ACHIEVEMENT_CARD_H - 1, x + w, y + ACHIEVEMENT_CARD_H, COLOR_BORDER);

		int accentColor = completed ? COLOR_TEXT_TIER : getTierColor(a.tier());
		g.fill(x, y, x + 3, y + ACHIEVEMENT_CARD_H - 1, accentColor);

		g.drawString(font, a.icon(), x + 14, y + (ACHIEVEMENT_CARD_H - font.lineHeight) / 2 + 1,
				completed ? COLOR_TEXT_TIER : COLOR_TEXT_ACCENT, false);

		int nameX = x + 34;
		g.drawString(font, a.name(), nameX, y + 8, completed ? COLOR_TEXT_DONE : COLOR_TEXT_MAIN, false);
		g.drawString(font, a.desc(), nameX, y + 22, COLOR_TEXT_MUTED, false);

		String tierName = tierLabel(a.tier());
		int tierW = font.width(tierName) + 8;
		int tierX = x + w - tierW - 10;
		int tierColor = getTierColor(a.tier());
		g.fill(tierX, y + 4, tierX + tierW, y + 4 + font.lineHeight + 2, 0x443B3C37);
		g.drawString(font, tierName, tierX + tierW / 2 - font.width(tierName) / 2,
				y + 5, tierColor, false);

		if (completed) {
			g.drawString(font, "✓", x + w - 16, y + (ACHIEVEMENT_CARD_H - font.lineHeight) / 2 + 1,
					COLOR_TEXT_DONE, false);
		}

		long current = a.progressOf(stats);
		long target = a.target();
		int barX = nameX;
		int barY = y + ACHIEVEMENT_CARD_H - 16;
		// Leaves 170 px of the card width for the name indent and the progress text drawn to the
		// right of the bar; at w = 660 the bar is 490 px.
		int barW = w - 170;
		int barH = 8;

		// Progress is 0 when target ≤ 0 and is capped at 1 when current exceeds target; 30 of 120
		// fills int(490 × 0.25) = 122 px.
		float progress = target > 0 ? Math.min(1.0f, (float) current / target) : 0f;
		g.fill(barX, barY, barX + barW, barY + barH, COLOR_PROGRESS_BG);
		int fillW = (int) (barW * progress);
		if (fillW > 0) {
			g.fill(barX, barY, barX + fillW, barY + barH,
					completed ? COLOR_PROGRESS_DONE : COLOR_PROGRESS_FILL);
		}

		String progText = formatProgress(current) + "/" + formatProgress(target);
		g.drawString(font, progText, barX + barW + 6, barY + (barH - font.lineHeight) / 2 + 1,
				completed ? COLOR_TEXT_DONE : COLOR_TEXT_MUTED);
	}

	/** ALL shows everything; a specific tab shows just that category. */
	private List<AchievementCategory> shownCategories() {
		if (activeTab == TAB_ALL) {
			// ALL lists every category in enum order.
			return List.of(AchievementCategory.values());
		}
		List<AchievementCategory> one = new ArrayList<>(1);
		one.add(AchievementCategory.values()[activeTab - 1]);
		return one;
	}

	private static int contentHeight(List<AchievementCategory> shown) {
		int h = 0;
		for (AchievementCategory cat : shown) {
			// Each category adds its header height plus card height and gap for every entry,
			// matching render's vertical advance, including the gap after the last card.
			h += CAT_HEADER_H + Achievements.inCategory(cat).size() * (ACHIEVEMENT_CARD_H + CARD_GAP);
		}
		return h;
	}

	private static int getTierColor(int tier) {
		return switch (tier) {
			case 1 -> TIER_BRONZE;
			case 2 -> TIER_SILVER;
			case 3 -> TIER_GOLD;
			case 4 -> TIER_DIAMOND;
			// Any tier outside 1–4 falls back to bronze; tierLabel uses the same fallback.
			default -> TIER_BRONZE;
		};
	}

	private static String tierLabel(int tier) {
		return switch (tier) {
			case 1 -> "BRONZE";
			case 2 -> "SILVER";
			case 3 -> "GOLD";
			case 4 -> "DIAMOND";
			default -> "BRONZE";
		};
	}

	private static String formatProgress(long n) {
		// Values under 10,000 print as plain digits; 12,345 becomes "12.3K" and 2,500,000 becomes
		// "2.5M", using the default locale's decimal separator.
		if (n >= 1_000_000) return String.format("%.1fM", n / 1_000_000.0);
		if (n >= 10_000) return String.format("%.1fK", n / 1_000.0);
		return String.valueOf(n);
	}

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		// Only the left button selects a tab; clicking the tab that is already active still
		// consumes the event but keeps the scroll position.
		if (button == 0) {
			int tabY = tabRowY();
			int tabW = 120;
			for (int i = 0; i < tabCount(); i++) {
				int tx = LIST_X + i * tabW;
				if (mx >= tx && mx < tx + tabW && my >= tabY && my < tabY + TAB_H) {
					if (activeTab != i) {
						activeTab = i;
						scrollOffset = 0.0;
					}
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
		// Scrolls the list wherever the cursor is
		HubLayout layout = host.layout();
		int listTop = tabRowY() + TAB_H + 8;
		int contentH = contentHeight(shownCategories());
		int viewH = layout.contentY() + layout.contentH() - listTop - 20;
		int maxScroll = Math.max(0, contentH - viewH);

		// Each wheel step moves 20 px; a positive scrollY moves the list up, toward offset 0. The
		// handler returns true wherever the cursor is.
		scrollOffset -= scrollY * 20;
		scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
		return true;
	}

	private int tabRowY() {
		HubLayout layout = host.layout();
		int topY = layout.contentY() + 10;
		Font font = Minecraft.getInstance().font;
		// This must match tabY in render, or the hit boxes will drift from the drawn tabs.
		return topY + font.lineHeight + 16;
	}

	/**
	 * Releases, drags and keys are never handled here, so they always report false.
	 */
	@Override
	public boolean mouseReleased(double mx, double my, int btn) { return false; }

	@Override
	public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) { return false; }

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

	@Override
	public void onDeactivate() {}
}
