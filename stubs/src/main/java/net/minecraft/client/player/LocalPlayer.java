// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.player;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import org.lwjgl.glfw.GLFW;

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

	/**
	 * The movement keys held (W forward, S back) give the input's forward impulse, as the game's keyboard input
	 * does each tick; without a forward impulse the player stops sprinting.
	 */
	@Override
	public void tick() {
		long window = minecraft.getWindow().getWindow();
		input.up = InputConstants.isKeyDown(window, GLFW.GLFW_KEY_W);
		input.down = InputConstants.isKeyDown(window, GLFW.GLFW_KEY_S);
		input.forwardImpulse = input.up == input.down ? 0.0F : input.up ? 1.0F : -1.0F;
		if (isSprinting() && input.forwardImpulse <= 0.0F) setSprinting(false);
		super.tick();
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
