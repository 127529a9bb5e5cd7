// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.cache;

public class GeckoLibCache {
}
