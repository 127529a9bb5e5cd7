// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui.screens;

import java.net.URI;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Asks before opening a link: Open opens it in the system browser, Cancel does not; both go back. */
public class ConfirmLinkScreen extends Screen {
	private final Consumer<Boolean> callback;
	private final String url;

	public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
		super(Component.translatable(trusted ? "chat.link.confirmTrusted" : "chat.link.confirm"));
		this.callback = callback;
		this.url = url;
	}

	public static Button.OnPress confirmLink(Screen lastScreen, URI uri, boolean trusted) {
		return button -> {
			Minecraft minecraft = Minecraft.getInstance();
			minecraft.setScreen(new ConfirmLinkScreen(open -> {
				if (open) Util.getPlatform().openUri(uri);
				minecraft.setScreen(lastScreen);
			}, uri.toString(), trusted));
		};
	}

	@Override
	protected void init() {
		// Only Open and Cancel are offered; Minecraft's screen also has a button that copies the
		// link to the clipboard.
		addRenderableWidget(Button.builder(Component.translatable("chat.link.open"), button -> callback.accept(true))
				.bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> callback.accept(false))
				.bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		super.render(guiGraphics, mouseX, mouseY, partialTick);
		guiGraphics.drawCenteredString(font, title, width / 2, 70, 0xFFFFFF);
		guiGraphics.drawCenteredString(font, url, width / 2, 90, 0xFFFFFF);
	}

	@Override
	public void onClose() {
		callback.accept(false);
	}
}
