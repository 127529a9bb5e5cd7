// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * The game menu; "Back to Game" closes it and every screen under it, back to the game; "Disconnect" leaves the
 * server for the title screen.
 */
public class PauseScreen extends Screen {
	private final boolean showPauseMenu;

	public PauseScreen(boolean showPauseMenu) {
		super(showPauseMenu ? Component.translatable("menu.game") : Component.translatable("menu.paused"));
		this.showPauseMenu = showPauseMenu;
	}

	@Override
	protected void init() {
		if (showPauseMenu) {
			addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), button -> minecraft.setScreen(null))
					.bounds(width / 2 - 102, height / 4 + 8, 204, 20).build());
			addRenderableWidget(Button.builder(Component.translatable("menu.disconnect"), button -> minecraft.disconnect())
					.bounds(width / 2 - 102, height / 4 + 104, 204, 20).build());
		}
	}
}
