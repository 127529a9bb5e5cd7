// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.animatable;

import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.util.RenderUtil;

/** An item with GeckoLib animations; each stack is an instance of it. */
public interface GeoItem extends SingletonGeoAnimatable {
	/** The animatable id of a stack; stacks never given one share {@link Long#MAX_VALUE}. */
	static long getId(ItemStack stack) {
		return Long.MAX_VALUE;
	}

	@Override
	default double getTick(Object itemStack) {
		return RenderUtil.getCurrentTick();
	}
}
