// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * Plays sounds. The stand-in host has no audio: a sound counts as playing until it ends, which
 * for a plain sound is at once and for a looping or tickable one when it stops.
 */
public class SoundManager {
	private final List<SoundInstance> playing = new ArrayList<>();

	public void play(SoundInstance sound) {
		if (sound.isLooping() || sound instanceof TickableSoundInstance) playing.add(sound);
	}

	public void stop(SoundInstance sound) {
		playing.remove(sound);
	}

	public void stop() {
		playing.clear();
	}

	public boolean isActive(SoundInstance sound) {
		return playing.contains(sound);
	}

	/** One client tick: tickable sounds update, stopped ones end. */
	public void tick(boolean isGamePaused) {
		if (isGamePaused) return;
		for (SoundInstance sound : List.copyOf(playing)) {
			if (sound instanceof TickableSoundInstance tickable) {
				tickable.tick();
				if (tickable.isStopped()) playing.remove(sound);
			}
		}
	}
}
