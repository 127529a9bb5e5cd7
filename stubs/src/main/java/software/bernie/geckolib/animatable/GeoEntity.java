// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

/** An entity with GeckoLib animations, timed by its tick count. */
public interface GeoEntity extends GeoAnimatable {
	@Override
	default double getTick(Object entity) {
		return ((Entity) entity).tickCount;
	}
}
