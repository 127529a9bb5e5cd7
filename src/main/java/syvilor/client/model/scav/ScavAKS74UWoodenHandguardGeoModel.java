package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

/**
 * AKS-74U wooden handguard as scav gear. Only the animation depends on the slot contents.
 */
public class ScavAKS74UWoodenHandguardGeoModel extends GeoModel<ScavGearAnimatable> {
    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/scav_gear/handguard/aks74u_wooden_handguard.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/aks74u_wooden_handguard.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        var stack = slotData != null && !slotData.isEmpty()
                ? slotData.getItem().getItem().getStack()
                : ItemStack.EMPTY;
        // A missing or empty slot falls back to the scav's own animation. Otherwise the held stack
        // selects it, so the part moves with that gun.
        return stack.isEmpty() ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
