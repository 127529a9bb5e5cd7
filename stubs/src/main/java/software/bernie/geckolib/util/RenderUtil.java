// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.util;

/** Render helpers. */
public final class RenderUtil {
	private static final long START = System.nanoTime();

	private RenderUtil() {
	}

	/** Ticks (twentieths of a second) of real time since start. */
	public static double getCurrentTick() {
		return (System.nanoTime() - START) / 50_000_000d;
	}
}
