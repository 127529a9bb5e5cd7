// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.animation.keyframe.event;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.keyframe.event.data.SoundKeyframeData;

/** Handed to a controller's sound handler when a sound keyframe is reached. */
public class SoundKeyframeEvent<T extends GeoAnimatable> {
	private final SoundKeyframeData keyframeData;

	public SoundKeyframeEvent(T animatable, double animationTick, AnimationController<T> controller, SoundKeyframeData keyframeData) {
		this.keyframeData = keyframeData;
	}

	public SoundKeyframeData getKeyframeData() {
		return keyframeData;
	}
}
