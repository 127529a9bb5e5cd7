/*
 * Tells GeckoLib where the 5x5 weapon box's mesh, texture and animation live in the syvilor
 * namespace. No getter reads its argument, so every 5x5 box resolves to identical resources each
 * frame.
 */
package syvilor.client.model;

import syvilor.blocks.entity.WeaponBox5x5BlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the 5x5 weapon box, under the same loot folders as the ammo box.
 */
public class WeaponBox5x5GeoModel extends GeoModel<WeaponBox5x5BlockEntity> {
    /**
     * The 5x5 suffix has to match in all three paths; a mismatch would pair this mesh with another
     * box's texture or animation.
     */
    @Override
    public ResourceLocation getModelResource(WeaponBox5x5BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/weapon_box_5x5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeaponBox5x5BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/weapon_box_5x5.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WeaponBox5x5BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon_box_5x5.animation.json");
    }
}
