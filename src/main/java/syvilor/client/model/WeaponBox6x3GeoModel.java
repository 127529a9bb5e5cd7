/*
 * Tells GeckoLib where the 6x3 weapon box's mesh, texture and animation live in the syvilor
 * namespace. The getters ignore the block entity, so each 6x3 box shares the same three constant
 * locations.
 */
package syvilor.client.model;

import syvilor.blocks.entity.WeaponBox6x3BlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the 6x3 weapon box, under the same loot folders as the ammo box.
 */
public class WeaponBox6x3GeoModel extends GeoModel<WeaponBox6x3BlockEntity> {
    /**
     * Only the geometry sits in the loot subfolder; the texture and animation for the 6x3 box use
     * the flat folders.
     */
    @Override
    public ResourceLocation getModelResource(WeaponBox6x3BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/weapon_box_6x3.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeaponBox6x3BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/weapon_box_6x3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WeaponBox6x3BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon_box_6x3.animation.json");
    }
}
