// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** A baked animation: its name, length in ticks and loop type. */
public record Animation(String name, double length, LoopType loopType) {
	/** What an animation does when it reaches its end. */
	public interface LoopType {
		LoopType DEFAULT = (animatable, controller, currentAnimation) -> currentAnimation.loopType().shouldPlayAgain(animatable, controller, currentAnimation);
		LoopType PLAY_ONCE = (animatable, controller, currentAnimation) -> false;
		LoopType HOLD_ON_LAST_FRAME = (animatable, controller, currentAnimation) -> {
			controller.animationState = AnimationController.State.PAUSED;
			return true;
		};
		LoopType LOOP = (animatable, controller, currentAnimation) -> true;

		boolean shouldPlayAgain(GeoAnimatable animatable, AnimationController<? extends GeoAnimatable> controller, Animation currentAnimation);
	}
}
