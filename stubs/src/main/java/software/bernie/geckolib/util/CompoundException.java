// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.util;

/** An error built up with context lines while loading a GeckoLib file. */
public class CompoundException extends RuntimeException {
	public CompoundException(String message) {
		super(message);
	}
}
