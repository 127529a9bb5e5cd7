// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.util.RenderUtil;

/** A block entity with GeckoLib animations. */
public interface GeoBlockEntity extends GeoAnimatable {
	@Override
	default double getTick(Object blockEntity) {
		return RenderUtil.getCurrentTick();
	}
}
