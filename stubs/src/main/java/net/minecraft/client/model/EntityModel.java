// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** A vanilla entity model. */
public abstract class EntityModel<T extends Entity> {
	public float attackTime;
	public boolean riding;
	public boolean young = true;
}
