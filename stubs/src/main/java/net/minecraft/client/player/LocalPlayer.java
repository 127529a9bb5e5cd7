// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** The player this client plays as. */
public class LocalPlayer extends AbstractClientPlayer {
	protected final Minecraft minecraft;
	public final ClientPacketListener connection;
	public Input input = new Input();
	private int permissionLevel;

	public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
		super(level, connection.getLocalGameProfile());
		this.minecraft = minecraft;
		this.connection = connection;
	}

	/** Closes the open container screen. */
	public void closeContainer() {
		minecraft.setScreen(null);
	}

	public int getPermissionLevel() {
		return permissionLevel;
	}

	public void setPermissionLevel(int permissionLevel) {
		this.permissionLevel = permissionLevel;
	}
}
