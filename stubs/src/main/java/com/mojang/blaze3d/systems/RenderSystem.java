// Stand-in for Minecraft: holds only what this mod calls.
package com.mojang.blaze3d.systems;

/** Render state switches; the stand-in host draws nothing, so each is a no-op. */
public class RenderSystem {
	public static void enableBlend() {
	}

	public static void disableBlend() {
	}

	public static void enableDepthTest() {
	}

	public static void disableDepthTest() {
	}

	public static void setShaderColor(float r, float g, float b, float a) {
	}
}
