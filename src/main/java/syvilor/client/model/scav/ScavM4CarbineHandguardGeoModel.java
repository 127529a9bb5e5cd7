/*
 * Gives GeckoLib a fixed geo model and the M4A1 texture for the M4 carbine handguard drawn on a
 * scav, and takes the animation file from the stack in the animatable's equipment slot.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Scav-rig model of the M4 carbine handguard. */
public class ScavM4CarbineHandguardGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/handguard/m4_carbine_hg.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        // Shares m4a1.png with other M4 parts, so an edit to that file also changes this
        // handguard.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        var stack = (slotData == null || slotData.isEmpty())
                ? net.minecraft.world.item.ItemStack.EMPTY
                : slotData.getItem().getItem().getStack();
        // Null or empty slot data becomes ItemStack.EMPTY above, which sends the lookup to the
        // scav-wide animation instead of the stack.
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
