/*
 * Draws the hub's top navigation strip on every call, keeping no state between frames. It paints a
 * background band with a one-pixel bottom rule, then lays tab labels out left to right and
 * highlights the active one, with a count badge on the tasks tab. On the right it places the user
 * name chip and then a party-count chip to the left of that chip's name.
 */
package syvilor.client.screen.hub;

import syvilor.client.screen.lobby.LobbyUserBadgeRenderer;
import syvilor.client.screen.tasks.QuestNotifications;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Custom tab bar: hub tabs plus team and user badges on the right.
 */
public final class HubNavRenderer {

	private static final int TAB_PAD = 14;
	private static final int TAB_H = 28;
	private static final int RIGHT_PAD = 16;
	private static final int TEAM_GAP = 10;
	private static final int BADGE_W = 12;
	private static final int BADGE_H = 11;
	private static final int BADGE_BG = 0xFFB03A2E;

	/**
	 * The tabs grow rightward from x = 16, while both chips are anchored to the screen's right
	 * edge, so the two groups are positioned independently of each other.
	 */
	public void render(GuiGraphics g, Font font, HubRenderContext ctx) {
		HubLayout layout = ctx.layout();
		int y = layout.navY();
		int x = 16;
		g.fill(0, y, layout.screenW(), y + layout.navH(), 0xCC0A0E0C);
		g.fill(0, y + layout.navH() - 1, layout.screenW(), y + layout.navH(), 0xFF2C312A);

		for (HubNavTab tab : HubNavTab.values()) {
			// These three tabs get no entry in this bar and take up no horizontal space.
			if (tab == HubNavTab.HIDEOUT || tab == HubNavTab.TRADE || tab == HubNavTab.SHOP) {
				continue;
			}
			String label = tab.label();
			// The tab width follows its text, so a 40 px label gives a 40 + 2 × 14 = 68 px tab.
			int tabW = font.width(label) + TAB_PAD * 2;
			boolean active = tab == ctx.activeTab();
			if (active) {
				g.fill(x, y + 4, x + tabW, y + 4 + TAB_H, 0xCC2A3A2A);
				g.fill(x, y + 4, x + tabW, y + 6, 0xFFE0A04A);
			}
			int textColor = active ? 0xFFFFFFFF : 0xFF6F766B;
			g.drawString(font, Component.literal(label), x + TAB_PAD, y + 12, textColor, false);

			if (tab == HubNavTab.TASKS) {
				int ready = QuestNotifications.readyToTurnInCount();
				if (ready > 0) {
					// The badge starts 6 px inside the tab's right edge, so it overlaps the tab's
					// top-right corner.
					drawBadge(g, font, x + tabW - 6, y + 6, String.valueOf(ready));
				}
			}
			x += tabW + 6;
		}

		int chipY = y + 7;
		int rightEdge = layout.screenW() - RIGHT_PAD;
		String username = LobbyUserBadgeRenderer.localUsername(ctx.minecraft());
		LobbyUserBadgeRenderer.Layout userBadge =
				LobbyUserBadgeRenderer.compute(font, username, rightEdge, chipY);
		LobbyUserBadgeRenderer.renderNameChip(g, font, username, userBadge);

		String teamLabel = I18n.get("ui.syvilor.team",
				ctx.partyCount(), ctx.partyMax());
		int teamW = font.width(teamLabel) + 16;
		// The team chip is positioned from the user badge's name x, so a longer username pushes
		// the team chip further left.
		int teamX = userBadge.nameX() - TEAM_GAP - teamW;
		g.fill(teamX, chipY, teamX + teamW, chipY + 22, 0xCC1A1C1A);
		g.renderOutline(teamX, chipY, teamW, 22, 0xFF2C312A);
		g.drawCenteredString(font, Component.literal(teamLabel), teamX + teamW / 2, chipY + 7, 0xFF9ACDAF);
	}

	public static void drawBadge(GuiGraphics g, Font font, int x, int y, String text) {
		// The badge widens with its text but is never narrower than 12 px; text 10 px wide gives
		// max(12, 16) = 16.
		int w = Math.max(BADGE_W, font.width(text) + 6);
		g.fill(x, y, x + w, y + BADGE_H, BADGE_BG);
		g.drawCenteredString(font, Component.literal(text), x + w / 2, y + 2, 0xFFFFFFFF);
	}
}
