/*
 * Lets GeckoLib animate an Item as a gun icon: GeckoLib registers the controller once, keeps its
 * state in the cache returned below and reads the time from getTick.
 */
package syvilor.client.model.weapon.ak74;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Animatable for the AK-74 family icon. A single controller loops idle with no transition. The
 * AK-74M, AKS-74U, AK-102 and M4A1 icons subclass it without changes.
 */
public class AK74IconAnimatable extends Item implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Static and shared by all instances; "idle" must name a clip in the file the model supplies,
     * which AK74MIconModel sets to the AK-74 file.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");

    public AK74IconAnimatable(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "icon_ctrl", 0,
                state -> state.setAndContinue(ANIM_IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * A fixed 0 instead of game time, so the looped idle is not advanced.
     */
    @Override
    public double getTick(Object object) {
        return 0;
    }
}
