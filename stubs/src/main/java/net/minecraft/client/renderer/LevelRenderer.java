// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Draws the level. The stand-in host has no lighting, so every position is fully lit. */
public class LevelRenderer {
	public static int getLightColor(Level level, BlockPos pos) {
		return LightTexture.FULL_BRIGHT;
	}
}
