/*
 * Poses the army cap worn on a player. The mesh and texture are fixed, and the animation comes
 * from the shared layer resolver. setCustomAnimations first runs the base pose and then overwrites
 * the Head bone's X rotation with a damped head pitch plus a stance tilt.
 */
package syvilor.client.model.headwear;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;

/** Full-body geo mesh + procedural pose for the army cap. */
public class ArmyCapLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/bearcapblk.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/army_cap.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }

    @Override
    public void setCustomAnimations(
            PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // The tilt is the stance's full angle scaled by pose progress: 0.45 rad when crouching,
        // half pi when prone, otherwise none. For example, prone at progress 0.5 gives about 0.785
        // rad.
        float stanceTilt = StanceClientData.resolvePoseProgress(animatable.getPlayer()) *
                switch (StanceClientData.resolveStance(animatable.getPlayer())) {
                    case CROUCHING -> 0.45F;
                    case PRONE -> Mth.HALF_PI;
                    default -> 0.0F;
                };
        float toRad = (float) Math.PI / 180.0F;
        // Head pitch is damped much harder while crouching. This value reads the animatable's own
        // stance, while the tilt above reads StanceClientData.
        float pitchCounter = animatable.getStance() == StanceType.CROUCHING ? 0.15F : 0.70F;

        // Example: a 30 degree pitch with no tilt gives -30*0.70*pi/180 ≈ -0.367 rad. Crouching
        // fully gives -0.079+0.45 ≈ 0.371 rad. A mesh with no Head bone is left unchanged.
        getBone("Head").ifPresent(b -> b.setRotX(-animatable.headPitch * pitchCounter * toRad + stanceTilt));
    }
}
