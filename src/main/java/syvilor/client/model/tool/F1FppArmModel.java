package syvilor.client.model.tool;

import syvilor.client.model.weapon.FppArmAssets;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * First-person arm mesh + texture/animation for {@link F1ArmAnimatable}.
 *
 * <p>Geo and texture go through {@link FppArmAssets}, so the character's uniform is used
 * when known; the animation is always the one passed to the constructor.
 */
public class F1FppArmModel extends GeoModel<F1ArmAnimatable> {

    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    /**
     * Keeps the three locations as given. Geo and texture are only fallbacks, replaced on each
     * call once the local character has a side.
     */
    public F1FppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo = geo;
        this.texture = texture;
        this.animation = animation;
    }

    @Override
    public ResourceLocation getModelResource(F1ArmAnimatable animatable) {
        return FppArmAssets.geo(geo);
    }

    @Override
    public ResourceLocation getTextureResource(F1ArmAnimatable animatable) {
        return FppArmAssets.texture(texture);
    }

    @Override
    public ResourceLocation getAnimationResource(F1ArmAnimatable animatable) {
        // Never replaced by the uniform, unlike geo and texture.
        return animation;
    }
}
