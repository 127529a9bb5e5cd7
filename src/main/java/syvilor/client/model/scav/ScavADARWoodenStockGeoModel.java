/*
 * Gives GeckoLib the resources for the ADAR wooden stock on a scav: a fixed geometry and a texture
 * shared with the ADAR handguard. The animation is taken from the item in the animatable's
 * equipment slot on the scav, or from the scav as a whole when that slot is null or empty.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the ADAR wooden-stock scav-gear attachment.
 */
public class ScavADARWoodenStockGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/stocks/adar_w.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/adar215.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slot = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // A null or empty slot becomes ItemStack.EMPTY, so the choice below only has to test one
        // value.
        ItemStack stack = (slot != null && !slot.isEmpty())
                ? slot.getItem().getItem().getStack() : ItemStack.EMPTY;
        // Falls back to the scav-level animation when nothing is held, so the stock still animates
        // with its owner.
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
