// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.animation.keyframe.event;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.keyframe.event.data.SoundKeyframeData;

/** Handed to a controller's sound handler when a sound keyframe is reached. */
public class SoundKeyframeEvent<T extends GeoAnimatable> {
	private final T animatable;
	private final double animationTick;
	private final AnimationController<T> controller;
	private final SoundKeyframeData keyframeData;

	public SoundKeyframeEvent(T animatable, double animationTick, AnimationController<T> controller, SoundKeyframeData keyframeData) {
		this.animatable = animatable;
		this.animationTick = animationTick;
		this.controller = controller;
		this.keyframeData = keyframeData;
	}

	public T getAnimatable() {
		return animatable;
	}

	public double getAnimationTick() {
		return animationTick;
	}

	public AnimationController<T> getController() {
		return controller;
	}

	public SoundKeyframeData getKeyframeData() {
		return keyframeData;
	}
}
