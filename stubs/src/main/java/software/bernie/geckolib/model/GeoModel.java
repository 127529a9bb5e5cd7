// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.model;

public class GeoModel<T> {
}
