// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

/**
 * Shown while connecting to a server. The stand-in host opens no network connection: this screen
 * holds the address and server asked for, for the host to join in its own way; Cancel goes back.
 */
public class ConnectScreen extends Screen {
	private final Screen parent;
	private final ServerAddress address;
	private final ServerData serverData;

	private ConnectScreen(Screen parent, ServerAddress address, ServerData serverData) {
		super(Component.translatable("connect.connecting"));
		this.parent = parent;
		this.address = address;
		this.serverData = serverData;
	}

	public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress serverAddress, ServerData serverData,
			boolean isQuickPlay, TransferState transferState) {
		minecraft.setScreen(new ConnectScreen(parent, serverAddress, serverData));
	}

	public ServerAddress address() {
		return address;
	}

	public ServerData serverData() {
		return serverData;
	}

	@Override
	protected void init() {
		addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> minecraft.setScreen(parent))
				.bounds(width / 2 - 100, height / 4 + 120 + 12, 200, 20).build());
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		super.render(guiGraphics, mouseX, mouseY, partialTick);
		guiGraphics.drawCenteredString(font, title, width / 2, height / 2 - 50, 0xFFFFFF);
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}
}
