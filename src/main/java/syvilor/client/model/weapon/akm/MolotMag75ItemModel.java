/*
 * Points GeckoLib at the Molot drum magazine's item geometry and texture, keyed by the
 * MolotMag75Item type rather than by the player rig animatable.
 */
package syvilor.client.model.weapon.akm;

import syvilor.items.firearm.MolotMag75Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Item/GUI geometry for the Molot drum magazine. Has no animations.
 */
public class MolotMag75ItemModel extends GeoModel<MolotMag75Item> {
    @Override
    public ResourceLocation getModelResource(MolotMag75Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/moding/magazine/molot75.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MolotMag75Item animatable) {
        // Same texture file as the third-person drum model, so both views draw from one image.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/molot75.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MolotMag75Item animatable) {
        return null;
    }
}
