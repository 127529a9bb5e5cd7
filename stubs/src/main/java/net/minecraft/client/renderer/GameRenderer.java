// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** Draws the world each frame; the stand-in host keeps only its camera. */
public class GameRenderer {
	private final Camera mainCamera = new Camera();

	public Camera getMainCamera() {
		return mainCamera;
	}
}
