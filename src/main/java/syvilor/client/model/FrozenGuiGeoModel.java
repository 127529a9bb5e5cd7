package syvilor.client.model;

import net.minecraft.world.item.ItemDisplayContext;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;

/**
 * Base for item models whose GUI icon must not move. In a GUI pass the animation tick is pinned
 * to 0, so the icon always shows the first frame of its animation; every other pass animates as
 * usual.
 */
public abstract class FrozenGuiGeoModel<T extends GeoAnimatable> extends GeoModel<T> {

    @Override
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, float partialTick) {
        if (animationState.getData(DataTickets.ITEM_RENDER_PERSPECTIVE) == ItemDisplayContext.GUI) {
            animationState.setData(DataTickets.TICK, 0.0);
            partialTick = 0;
        }
        super.handleAnimations(animatable, instanceId, animationState, partialTick);
    }
}
