/*
 * Tells GeckoLib where the 4x4 weapon box's mesh, texture and animation live in the syvilor
 * namespace. The block entity is not read, so every 4x4 box uses these three constant locations on
 * each call.
 */
package syvilor.client.model;

import syvilor.blocks.entity.WeaponBox4x4BlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the 4x4 weapon box, under the same loot folders as the ammo box.
 */
public class WeaponBox4x4GeoModel extends GeoModel<WeaponBox4x4BlockEntity> {
    /**
     * The weapon_box_4x4 base name repeats in all three paths; the sibling weapon box models
     * differ only in this size suffix.
     */
    @Override
    public ResourceLocation getModelResource(WeaponBox4x4BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/weapon_box_4x4.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeaponBox4x4BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/weapon_box_4x4.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WeaponBox4x4BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon_box_4x4.animation.json");
    }
}
