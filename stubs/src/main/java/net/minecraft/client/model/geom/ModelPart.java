// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.model.geom;

/** One part of a vanilla entity model: its pose and whether it is drawn. */
public final class ModelPart {
	public float xRot;
	public float yRot;
	public float zRot;
	public boolean visible = true;
}
