/*
 * Gives GeckoLib the three asset locations for the MP443 icon under the syvilor namespace. The
 * geometry is an icon-only file, while the texture and animation paths are the same ones
 * MP443ItemModel returns, so the icon and the held gun share skin and keyframes.
 */
package syvilor.client.model.weapon.m9a3;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** GeckoLib icon model for MP443 — uses a separate icon geo with the shared MP443 texture and animation. */
public class MP443IconModel extends GeoModel<MP443IconAnimatable> {

    @Override
    public ResourceLocation getModelResource(MP443IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/gun/mp443_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MP443IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/mp443.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MP443IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/weapon/mp443.animation.json");
    }
}
