// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.player;

/** The movement keys the local player holds this tick. */
public class Input {
	public float leftImpulse;
	public float forwardImpulse;
	public boolean up;
	public boolean down;
	public boolean left;
	public boolean right;
	public boolean jumping;
	public boolean shiftKeyDown;
}
