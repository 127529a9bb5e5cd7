package syvilor.client.model;

import syvilor.entity.CorpseEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Animatable for the gear in one equipment slot of a corpse. Like the corpse itself it plays the
 * "dead" animation once and holds the last frame, on the corpse's clock.
 */
public class CorpseGearAnimatable implements GeoAnimatable {

    private static final RawAnimation ANIM_DEAD = RawAnimation.begin().thenPlayAndHold("dead");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final CorpseEntity corpse;

    public CorpseGearAnimatable(CorpseEntity corpse) {
        this.corpse = corpse;
    }

    public CorpseEntity getCorpse() {
        return corpse;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "dead", 0,
                state -> state.setAndContinue(ANIM_DEAD)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        return corpse.getTick(corpse);
    }
}
