/*
 * Tells GeckoLib where the 5x2 weapon box's mesh, texture and animation live in the syvilor
 * namespace. The block entity argument is ignored, so all 5x2 boxes share one fixed set of assets.
 */
package syvilor.client.model;

import syvilor.blocks.entity.WeaponBox5x2BlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the 5x2 weapon box, under the same loot folders as the ammo box.
 */
public class WeaponBox5x2GeoModel extends GeoModel<WeaponBox5x2BlockEntity> {
    /**
     * Only the size suffix 5x2 separates these paths from the other weapon box models; copying one
     * of them means changing it in all three getters.
     */
    @Override
    public ResourceLocation getModelResource(WeaponBox5x2BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/weapon_box_5x2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeaponBox5x2BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/weapon_box_5x2.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WeaponBox5x2BlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon_box_5x2.animation.json");
    }
}
