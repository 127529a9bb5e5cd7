// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.resources.sounds;

/** A sound that updates itself every tick until it stops. */
public interface TickableSoundInstance extends SoundInstance {
	boolean isStopped();

	void tick();
}
