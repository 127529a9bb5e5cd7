// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.animatable;

/** An animatable of which one object (an item, a block) stands for many instances told apart by id. */
public interface SingletonGeoAnimatable extends GeoAnimatable {
}
