package syvilor.client.model.scav;

import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotType;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Animatable for the gear in one of a scav's equipment slots. Its controller plays whatever the
 * scav's own movement controller plays, on the scav's clock, so the gear follows the body.
 */
public class ScavGearAnimatable implements GeoAnimatable {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final ScavEntity scav;
    private final EquipmentSlotType slot;

    public ScavGearAnimatable(ScavEntity scav, EquipmentSlotType slot) {
        this.scav = scav;
        this.slot = slot;
    }

    public ScavEntity getScav() {
        return scav;
    }

    public EquipmentSlotType getSlot() {
        return slot;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", 0, state -> {
            // The scav keeps one animation manager, keyed by its entity id.
            AnimationController<?> body = scav.getAnimatableInstanceCache()
                    .getManagerForId(scav.getId()).getAnimationControllers().get("movement");
            if (body == null || body.getCurrentRawAnimation() == null) return PlayState.STOP;
            return state.setAndContinue(body.getCurrentRawAnimation());
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        return scav.getTick(scav);
    }
}
