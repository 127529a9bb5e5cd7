/*
 * Resolves the GeckoLib resources for the TWSDogLegRailItem: geometry from the receiver folder and
 * a dedicated dog_leg_rail texture, with no animation file.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.TWSDogLegRailItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TWSDogLegRailModel extends GeoModel<TWSDogLegRailItem> {

    @Override
    public ResourceLocation getModelResource(TWSDogLegRailItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/receiver/dog_leg_rail.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TWSDogLegRailItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/dog_leg_rail.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TWSDogLegRailItem animatable) {
        // Null is returned for the animation location; as in the other getters, the animatable
        // argument is unused.
        return null;
    }
}
