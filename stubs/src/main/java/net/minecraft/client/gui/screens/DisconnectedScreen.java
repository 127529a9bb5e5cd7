// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;

/** Says why the connection ended; the button goes back to the screen before. */
public class DisconnectedScreen extends Screen {
	private final Screen parent;
	private final DisconnectionDetails details;
	private final Component buttonText;
	private final LinearLayout layout = LinearLayout.vertical();
	private Button backButton;

	public DisconnectedScreen(Screen parent, Component title, Component reason) {
		this(parent, title, new DisconnectionDetails(reason));
	}

	public DisconnectedScreen(Screen parent, Component title, DisconnectionDetails details) {
		this(parent, title, details, Component.translatable("gui.toMenu"));
	}

	public DisconnectedScreen(Screen parent, Component title, DisconnectionDetails details, Component buttonText) {
		super(title);
		this.parent = parent;
		this.details = details;
		this.buttonText = buttonText;
	}

	@Override
	protected void init() {
		if (backButton == null) {
			backButton = layout.addChild(Button.builder(buttonText, button -> minecraft.setScreen(parent)).width(200).build());
		}
		layout.setPosition(width / 2 - 100, height / 2 + 20);
		layout.arrangeElements();
		addRenderableWidget(backButton);
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		super.render(guiGraphics, mouseX, mouseY, partialTick);
		guiGraphics.drawCenteredString(font, title, width / 2, height / 2 - 30, 0xAAAAAA);
		// The reason is drawn as one unwrapped line; Minecraft wraps it to the screen width.
		guiGraphics.drawCenteredString(font, details.reason(), width / 2, height / 2 - 10, 0xFFFFFF);
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}
}
