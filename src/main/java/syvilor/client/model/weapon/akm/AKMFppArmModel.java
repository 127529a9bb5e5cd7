/*
 * A first-person arm model whose geometry, texture and animation locations are fixed when it is
 * constructed. Geometry and texture are routed through FppArmAssets. The animation follows
 * AKMItemModel's shared clip set whenever AKMItemModel.currentStack is set. On each frame it
 * rescales the gun bone to the factors the item model uses outside GUI renders.
 */
package syvilor.client.model.weapon.akm;

import syvilor.client.model.weapon.FppArmAssets;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class AKMFppArmModel extends GeoModel<AKMArmAnimatable> {

    /**
     * Raw locations kept as given; geo and texture are only used after FppArmAssets maps them.
     */
    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public AKMFppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo = geo;
        this.texture = texture;
        this.animation = animation;
    }

    @Override
    public ResourceLocation getModelResource(AKMArmAnimatable animatable) {
        return FppArmAssets.geo(geo);
    }

    @Override
    public ResourceLocation getTextureResource(AKMArmAnimatable animatable) {
        return FppArmAssets.texture(texture);
    }

    @Override
    public ResourceLocation getAnimationResource(AKMArmAnimatable animatable) {
        // Follow the item model's clip set while a firearm stack is current;
        // otherwise use this arm's own animation.
        return AKMItemModel.currentStack != null ? AKMItemModel.fppAnimation() : animation;
    }

    @Override
    public void setCustomAnimations(AKMArmAnimatable animatable, long instanceId,
                                    AnimationState<AKMArmAnimatable> animationState) {
        // The scale is written on every call. If the loaded geometry has no bone named "gun", the
        // call does nothing.
        getBone("gun").ifPresent(gunBone -> {
            gunBone.setScaleX(0.12f);
            gunBone.setScaleY(0.12f);
            gunBone.setScaleZ(0.09f);
        });
    }
}
