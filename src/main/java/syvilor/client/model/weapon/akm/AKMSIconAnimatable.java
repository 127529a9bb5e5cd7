/*
 * An item GeckoLib can animate, used to draw the AKMS icon. It owns one instance cache and
 * registers a single controller that requests the looping idle clip on every evaluation.
 */
package syvilor.client.model.weapon.akm;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** GeoItem used for the AKMS icon: loops the idle clip with a fixed tick of zero. */
public class AKMSIconAnimatable extends Item implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");

    public AKMSIconAnimatable(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 switches to idle with no blending. The callback returns
        // setAndContinue each time, so the controller keeps running idle.
        controllers.add(new AnimationController<>(this, "icon_ctrl", 0, state ->
                state.setAndContinue(ANIM_IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // Because every tick query returns 0, animation time does not advance and the icon holds
        // one pose.
        return 0;
    }

}
