// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.phys.Vec3;

/** Where the view is. The stand-in host draws no world, so it stays at the origin looking ahead. */
public class Camera {
	private final Vec3 position = Vec3.ZERO;
	private final Quaternionf rotation = new Quaternionf();

	public void tick() {
	}

	public Vec3 getPosition() {
		return position;
	}

	public Quaternionf rotation() {
		return rotation;
	}
}
