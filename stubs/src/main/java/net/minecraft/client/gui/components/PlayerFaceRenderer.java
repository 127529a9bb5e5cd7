// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;

/** Draws a player's face from the skin; the stand-in host draws nothing. */
public class PlayerFaceRenderer {
	public static void draw(GuiGraphics guiGraphics, PlayerSkin skin, int x, int y, int size) {
	}
}
