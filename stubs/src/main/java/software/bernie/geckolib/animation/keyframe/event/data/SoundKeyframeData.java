// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.animation.keyframe.event.data;

/** A sound keyframe: the sound name written in the animation file at a tick. */
public class SoundKeyframeData {
	private final String sound;

	public SoundKeyframeData(double startTick, String sound) {
		this.sound = sound;
	}

	public String getSound() {
		return sound;
	}
}
