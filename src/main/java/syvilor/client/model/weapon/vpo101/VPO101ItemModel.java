package syvilor.client.model.weapon.vpo101;

import syvilor.client.model.weapon.akm.AKMItemModel;
import syvilor.items.firearm.AKMItem;

import net.minecraft.resources.ResourceLocation;

/**
 * VPO-101 variant of the AKM item model. It keeps the AKM render flags, magazine bones and poses,
 * and swaps in its own geometry, texture and animation.
 */
public class VPO101ItemModel extends AKMItemModel {

    @Override
    public ResourceLocation getModelResource(AKMItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/vpo101.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AKMItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/vpo101.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AKMItem animatable) {
        // The same file the first-person arms play with this gun.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/vpo101.animation.json");
    }
}
