package syvilor.client.model.tool;

import syvilor.items.tool.F1GrenadeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the F1 grenade in hand. {@link #isGuiRender} is set by the renderer while it
 * draws an icon or a grenade outside first person, which freezes the grenade's controller on idle.
 */
public class F1GrenadeModel extends GeoModel<F1GrenadeItem> {

    /** Icon or non-first-person render in progress. */
    public static boolean isGuiRender = false;

    @Override
    public ResourceLocation getModelResource(F1GrenadeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/f1.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(F1GrenadeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/f1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(F1GrenadeItem animatable) {
        // Shared with the first-person arms, so the grenade and the hands play the same clips.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/f1.animation.json");
    }
}
