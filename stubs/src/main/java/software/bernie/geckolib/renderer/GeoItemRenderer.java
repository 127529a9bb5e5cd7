// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.renderer;

public class GeoItemRenderer<T> {
}
