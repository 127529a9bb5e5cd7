// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.animation;

public enum PlayState {
	CONTINUE,
	STOP
}
