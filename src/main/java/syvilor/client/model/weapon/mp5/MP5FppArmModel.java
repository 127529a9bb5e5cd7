/*
 * Supplies GeckoLib with the geometry, texture and animation for the MP5 first-person arms.
 * Geometry and texture are routed through FppArmAssets, and the animation is chosen from the MP5
 * item model's current stack.
 */
package syvilor.client.model.weapon.mp5;

import syvilor.client.model.weapon.FppArmAssets;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MP5FppArmModel extends GeoModel<MP5ArmAnimatable> {

    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public MP5FppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo = geo;
        this.texture = texture;
        this.animation = animation;
    }

    @Override
    public ResourceLocation getModelResource(MP5ArmAnimatable a) {
        return FppArmAssets.geo(geo);
    }

    @Override
    public ResourceLocation getTextureResource(MP5ArmAnimatable a) {
        return FppArmAssets.texture(texture);
    }

    @Override
    public ResourceLocation getAnimationResource(MP5ArmAnimatable a) {
        // While MP5ItemModel.currentStack is set, the arms take the same file as the gun, the VFG
        // variant when a KAC foregrip is fitted, so arm and gun keyframes match; otherwise the
        // constructor's animation is used.
        return MP5ItemModel.currentStack != null ? MP5ItemModel.fppAnimation() : animation;
    }
}
