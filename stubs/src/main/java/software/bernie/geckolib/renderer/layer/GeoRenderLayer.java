// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.renderer.layer;

public class GeoRenderLayer<T> {
}
