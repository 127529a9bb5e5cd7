/*
 * Poses the worn Ulach-IIIa helmet. The mesh is fixed, and the texture is passed to the
 * constructor, so different colours can share this class. The animation comes from the shared
 * layer resolver. After the base pose, setCustomAnimations sets the Head bone's X rotation from
 * the damped head pitch plus a stance tilt.
 */
package syvilor.client.model.headwear;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;

/** Full-body geo mesh + procedural pose for the Ulach-IIIa helmet. */
public class UlachHelmetLayerGeoModel extends PlayerLayerGeoModel {

    /**
     * Built once in the constructor and returned for every animatable, so all players using this
     * instance show the same texture.
     */
    private final ResourceLocation texture;

    /**
     * The path is resolved once in the syvilor namespace, so each instance is fixed to a
     * single texture.
     */
    public UlachHelmetLayerGeoModel(String texturePath) {
        this.texture = ResourceLocation.fromNamespaceAndPath("syvilor", texturePath);
    }

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/ulach_iiia.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // The texture is ignored per animatable, unlike UlachHelmetModel, which reads the path
        // from the item.
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }

    @Override
    public void setCustomAnimations(
            PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // The tilt is the full stance angle times pose progress: crouching gives 0.45 rad and
        // prone gives half pi at full progress, while any other stance gives 0.
        float stanceTilt = StanceClientData.resolvePoseProgress(animatable.getPlayer()) *
                switch (StanceClientData.resolveStance(animatable.getPlayer())) {
                    case CROUCHING -> 0.45F;
                    case PRONE -> Mth.HALF_PI;
                    default -> 0.0F;
                };
        float toRad = (float) Math.PI / 180.0F;
        // Uses the animatable's stance, which may differ from the one StanceClientData resolves
        // above.
        float pitchCounter = animatable.getStance() == StanceType.CROUCHING ? 0.15F : 0.70F;

        // Example: a 30 degree pitch with a zero tilt gives -30*0.70*pi/180 ≈ -0.367 rad. Fully
        // crouched, it gives -0.079+0.45 ≈ 0.371 rad. This is skipped if the Head bone is missing.
        getBone("Head").ifPresent(b -> b.setRotX(-animatable.headPitch * pitchCounter * toRad + stanceTilt));
    }
}
