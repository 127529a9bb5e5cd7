// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.player;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.lwjgl.glfw.GLFW;

/** The player this client plays as. */
public class LocalPlayer extends AbstractClientPlayer {
	/** Blocks a tick at the movement speed 1: at the player's base speed, 0.1, it walks the game's 4.317 blocks a second. */
	private static final double BLOCKS_PER_SPEED = 2.1585;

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
	 * The movement keys held with no screen open (W forward, S back, A left, D right) give the input's impulses, as
	 * the game's keyboard input does each tick; without a forward impulse the player stops sprinting. The player then
	 * walks along its facing at the speed its movement speed attribute gives, keeping its height (no physics).
	 */
	@Override
	public void tick() {
		long window = minecraft.getWindow().getWindow();
		boolean keys = minecraft.screen == null;
		input.up = keys && InputConstants.isKeyDown(window, GLFW.GLFW_KEY_W);
		input.down = keys && InputConstants.isKeyDown(window, GLFW.GLFW_KEY_S);
		input.left = keys && InputConstants.isKeyDown(window, GLFW.GLFW_KEY_A);
		input.right = keys && InputConstants.isKeyDown(window, GLFW.GLFW_KEY_D);
		input.forwardImpulse = input.up == input.down ? 0.0F : input.up ? 1.0F : -1.0F;
		input.leftImpulse = input.left == input.right ? 0.0F : input.left ? 1.0F : -1.0F;
		if (isSprinting() && input.forwardImpulse <= 0.0F) setSprinting(false);
		double length = Math.sqrt(input.forwardImpulse * input.forwardImpulse + input.leftImpulse * input.leftImpulse);
		if (length > 0) {
			double step = getAttributeValue(Attributes.MOVEMENT_SPEED) * BLOCKS_PER_SPEED / length;
			double yaw = Math.toRadians(getYRot());
			setPos(getX() + (input.leftImpulse * Math.cos(yaw) - input.forwardImpulse * Math.sin(yaw)) * step, getY(),
					getZ() + (input.forwardImpulse * Math.cos(yaw) + input.leftImpulse * Math.sin(yaw)) * step);
		}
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
