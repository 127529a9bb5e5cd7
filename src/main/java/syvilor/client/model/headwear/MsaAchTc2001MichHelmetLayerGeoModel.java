package syvilor.client.model.headwear;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;

/** Full-body geo mesh + procedural pose for the MSA ACH TC-2001 MICH helmet. */
public class MsaAchTc2001MichHelmetLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/tc2001.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/tc2001.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }

    @Override
    public void setCustomAnimations(
            PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // Same head pose as the other headwear layers: the stance tilt grows with pose progress,
        // and the head follows 15% of the look pitch when crouching and 70% otherwise.
        float stanceTilt = StanceClientData.resolvePoseProgress(animatable.getPlayer()) *
                switch (StanceClientData.resolveStance(animatable.getPlayer())) {
                    case CROUCHING -> 0.45F;
                    case PRONE -> Mth.HALF_PI;
                    default -> 0.0F;
                };
        float toRad = (float) Math.PI / 180.0F;
        float pitchCounter = animatable.getStance() == StanceType.CROUCHING ? 0.15F : 0.70F;

        getBone("Head").ifPresent(b -> b.setRotX(-animatable.headPitch * pitchCounter * toRad + stanceTilt));
    }
}
