/*
 * Maps icon animatables to the M4A1 icon geometry, texture and animation; it is typed on
 * AK74IconAnimatable, so it accepts M4A1IconAnimatable instances as well.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.weapon.ak74.AK74IconAnimatable;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class M4A1IconModel extends GeoModel<AK74IconAnimatable> {
    @Override
    public ResourceLocation getModelResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/m4a1_icon.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }
    @Override
    public ResourceLocation getAnimationResource(AK74IconAnimatable animatable) {
        // Takes the weapon-level animation file rather than the player rig one, and returns it
        // without WeaponOverlayAnimation.resolve.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/m4a1.animation.json");
    }
}
