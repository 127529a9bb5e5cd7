/*
 * Supplies GeckoLib resources for the AK-74M polymer handguard on a scav. Geometry and texture are
 * fixed paths, and the animation tracks the item stack in the animatable's slot on the scav,
 * switching to the scav-level animation whenever that slot is null or empty.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

/**
 * Scav-gear model for the AK-74M polymer handguard.
 */
public class ScavAK74MPolymerHandguardGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/handguard/ak74m_polymer.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/ak74m_polymer.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slot = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // Collapses the null-slot and empty-slot cases into ItemStack.EMPTY before the choice
        // below.
        ItemStack stack = (slot != null && !slot.isEmpty())
                ? slot.getItem().getItem().getStack() : ItemStack.EMPTY;
        // Nothing held means the scav-wide animation; a held stack chooses its own animation.
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
