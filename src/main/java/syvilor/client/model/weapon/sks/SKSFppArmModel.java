/*
 * GeckoLib model for the SKS first-person arms whose three resource locations are fixed at
 * construction. Geometry and texture are passed through FppArmAssets on each lookup, while the
 * animation location is returned exactly as given.
 */
package syvilor.client.model.weapon.sks;

import syvilor.client.model.weapon.FppArmAssets;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SKSFppArmModel extends GeoModel<SKSArmAnimatable> {
    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    /**
     * The same three locations serve every arm instance rendered with this model.
     */
    public SKSFppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo = geo;
        this.texture = texture;
        this.animation = animation;
    }

    @Override
    public ResourceLocation getModelResource(SKSArmAnimatable animatable) {
        return FppArmAssets.geo(geo);
    }

    @Override
    public ResourceLocation getTextureResource(SKSArmAnimatable animatable) {
        return FppArmAssets.texture(texture);
    }

    @Override
    public ResourceLocation getAnimationResource(SKSArmAnimatable animatable) {
        return animation;
    }
}
