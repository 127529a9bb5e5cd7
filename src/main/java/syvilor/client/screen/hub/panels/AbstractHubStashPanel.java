package syvilor.client.screen.hub.panels;

import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubEmbedSettings;
import syvilor.client.screen.hub.HubEmbeddedScreenUtil;
import syvilor.client.screen.hub.HubLayout;
import syvilor.gui.stash.StashScreen;
import syvilor.inventory.StashMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Embeds the {@link StashScreen} inside a Safe Zone hub tab.
 * Subclasses choose the initial sub-tab via {@link #focus()}.
 */
public abstract class AbstractHubStashPanel implements HubContentPanel {

	protected SafeZoneHubScreen host;
	protected StashScreen stash;
	protected int contentY;

	/** Stash focus this panel embeds the stash with. */
	protected abstract StashScreen.StashFocus focus();

	@Override
	public void init(SafeZoneHubScreen host) {
		this.host = host;
		// Cached value: re-read only on activation.
		this.contentY = host.layout().contentY();
		Minecraft mc = Minecraft.getInstance();
		// Without a player no new stash is built, and the field keeps its previous value.
		if (mc.player == null) {
			return;
		}
		HubLayout layout = host.layout();
		// Keep the scroll position when the panel is re-created.
		int previousScroll = stash != null ? stash.getStashScroll() : 0;
		stash = new StashScreen(new StashMenu(0, mc.player.getInventory()),
				mc.player.getInventory(), Component.empty());
		// Embed at the content area's top, clipped to its height.
		stash.configureHubEmbed(
				new HubEmbedSettings(contentY, layout.contentH(), true), focus(), host);
		HubEmbeddedScreenUtil.prepareEmbeddedScreen(stash, mc, layout.contentW(), layout.contentH());
		// Scroll is restored last, once the new screen is configured and sized.
		stash.setStashScroll(previousScroll);
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		if (stash == null) {
			return;
		}
		HubEmbeddedScreenUtil.render(stash, g, contentY, host.width, host.height,
				mouseX, mouseY, partialTick);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Only Y is converted to stash-local coordinates, using the cached contentY. X is passed
		// through unchanged.
		return forwardMouse(stash != null && stash.mouseClicked(mouseX,
				HubEmbeddedScreenUtil.localY(contentY, mouseY), button));
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		return forwardMouse(stash != null && stash.mouseReleased(mouseX,
				HubEmbeddedScreenUtil.localY(contentY, mouseY), button));
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return forwardMouse(stash != null && stash.mouseDragged(mouseX,
				HubEmbeddedScreenUtil.localY(contentY, mouseY), button, dragX, dragY));
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		return forwardMouse(stash != null && stash.mouseScrolled(mouseX,
				HubEmbeddedScreenUtil.localY(contentY, mouseY), scrollX, scrollY));
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Keys are forwarded without any coordinate translation.
		return stash != null && stash.keyPressed(keyCode, scanCode, modifiers);
	}

	/** Whether an item is currently being dragged in the stash. */
	public boolean isDragging() {
		return stash != null && stash.hasDraggedItem();
	}

	@Override
	public void onDeactivate() {
		// After this, render draws nothing and every handler returns false until init creates a
		// new stash.
		stash = null;
	}

	/** Passes through whether the stash handled the mouse event. */
	private static boolean forwardMouse(boolean handled) {
		return handled;
	}
}
