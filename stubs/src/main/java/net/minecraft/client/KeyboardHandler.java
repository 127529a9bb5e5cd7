// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.PauseScreen;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Key input. The host calls {@link #keyPress} and {@link #charTyped} as the window would: keys
 * go to the open screen, or with no screen open to the key mappings.
 */
public class KeyboardHandler {
	private final Minecraft minecraft;
	private String clipboard = "";

	KeyboardHandler(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/** action: 1 press, 2 repeat, 0 release (the GLFW values). Ends by posting InputEvent.Key. */
	public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
		InputConstants.setKeyDown(key, action != 0);
		boolean handled = false;
		if (minecraft.screen != null) {
			handled = action == 0
					? minecraft.screen.keyReleased(key, scanCode, modifiers)
					: minecraft.screen.keyPressed(key, scanCode, modifiers);
		}
		InputConstants.Key mapped = InputConstants.getKey(key, scanCode);
		if (action == 0) {
			KeyMapping.set(mapped, false);
		} else if (minecraft.screen == null && !handled) {
			if (key == InputConstants.KEY_ESCAPE && action == 1 && minecraft.level != null) {
				// Escape with no screen open pauses the game, as the game's own key handling does.
				minecraft.setScreen(new PauseScreen(true));
			} else {
				KeyMapping.set(mapped, true);
				if (action == 1) KeyMapping.click(mapped);
			}
		}
		NeoForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action));
	}

	public void charTyped(long window, int codePoint, int modifiers) {
		if (minecraft.screen != null && Character.isBmpCodePoint(codePoint)) {
			minecraft.screen.charTyped((char) codePoint, modifiers);
		}
	}

	public String getClipboard() {
		return clipboard;
	}

	public void setClipboard(String text) {
		clipboard = text;
	}
}
