/*
 * Points the AKMS icon animatable at its icon geometry, the AKMS texture and the item AKM clip
 * set.
 */
package syvilor.client.model.weapon.akm;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** GeoModel for the AKMS icon. */
public class AKMSIconModel extends GeoModel<AKMSIconAnimatable> {

    @Override
    public ResourceLocation getModelResource(AKMSIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/akms_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AKMSIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/akms.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AKMSIconAnimatable animatable) {
        // This is the file AKMItemModel uses as its default clip set, and here there is no
        // foregrip switch, so the icon never uses the foregrip set.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/akm.animation.json");
    }

}
