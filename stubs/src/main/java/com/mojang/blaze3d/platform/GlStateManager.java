// Stand-in for Minecraft: holds only what this mod calls.
package com.mojang.blaze3d.platform;

/** GL state calls; the stand-in host has no GL context, so each is a no-op. */
public class GlStateManager {
	public static void _clearDepth(double depth) {
	}

	public static void _clear(int mask, boolean checkError) {
	}
}
