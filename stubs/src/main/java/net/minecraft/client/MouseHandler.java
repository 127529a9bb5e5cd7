// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Mouse input. The host calls {@link #onMove}, {@link #onPress} and {@link #onScroll} with window
 * coordinates as the window would; the open screen gets them in GUI coordinates, or with no
 * screen open the mouse key mappings do, and moves turn the player.
 */
public class MouseHandler {
	private final Minecraft minecraft;
	private double xpos;
	private double ypos;
	private int activeButton = -1;
	/** Whether the pointer has been moved since the last screen closed (the game grabs the mouse then). */
	private boolean grabbed;

	MouseHandler(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public double xpos() {
		return xpos;
	}

	public double ypos() {
		return ypos;
	}

	private double guiX() {
		return xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
	}

	private double guiY() {
		return ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
	}

	/**
	 * action: 1 press, 0 release (the GLFW values). InputEvent.MouseButton.Pre is posted first
	 * (cancelled, nothing else happens), InputEvent.MouseButton.Post last.
	 */
	public void onPress(long window, int button, int action, int modifiers) {
		if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action)).isCanceled()) return;
		handlePress(button, action);
		NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action));
	}

	private void handlePress(int button, int action) {
		boolean pressed = action == 1;
		if (pressed) activeButton = button;
		else if (activeButton == button) activeButton = -1;
		if (minecraft.screen != null) {
			if (pressed) minecraft.screen.mouseClicked(guiX(), guiY(), button);
			else minecraft.screen.mouseReleased(guiX(), guiY(), button);
			if (!pressed) KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(button), false);
			return;
		}
		InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
		KeyMapping.set(key, pressed);
		if (pressed) KeyMapping.click(key);
	}

	public void onMove(long window, double x, double y) {
		double oldX = xpos;
		double oldY = ypos;
		double oldGuiX = guiX();
		double oldGuiY = guiY();
		xpos = x;
		ypos = y;
		if (minecraft.screen != null) {
			grabbed = false;
			minecraft.screen.mouseMoved(guiX(), guiY());
			if (activeButton != -1) {
				minecraft.screen.mouseDragged(guiX(), guiY(), activeButton, guiX() - oldGuiX, guiY() - oldGuiY);
			}
		} else if (minecraft.player != null) {
			// The mouse look: with no screen open the move turns the player, but for the first move after a screen,
			// which only places the pointer.
			if (grabbed) minecraft.player.turn(x - oldX, y - oldY);
			grabbed = true;
		}
	}

	/** Scrolls the open screen, or with none open posts InputEvent.MouseScrollingEvent. */
	public void onScroll(long window, double xOffset, double yOffset) {
		if (minecraft.screen != null) minecraft.screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
		else if (minecraft.player != null) NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(yOffset));
	}
}
