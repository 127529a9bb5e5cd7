/*
 * Draws the MOE AKM handguard on a scav from a fixed geo model. The texture name comes from
 * MOEAKMHandguardOverlays for the stack in the animatable's equipment slot, so the look follows
 * what is held. The texture and the animation both read that stack through heldStack.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.client.model.weapon.ak74.MOEAKMHandguardOverlays;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Scav-rig model of the MOE AKM handguard; the texture is chosen per held stack via
 * {@link MOEAKMHandguardOverlays}.
 */
public class ScavMOEAKMHandguardGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/handguard/moe_akm.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
                // textureOf returns a bare name that is wrapped as textures/model/<name>.png, and
                // it is also called with ItemStack.EMPTY when the slot is empty.
                return ResourceLocation.fromNamespaceAndPath("syvilor",
                        "textures/model/" + MOEAKMHandguardOverlays.textureOf(heldStack(animatable)) + ".png");
    }

    private static net.minecraft.world.item.ItemStack heldStack(ScavGearAnimatable animatable) {
        var slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        return slotData == null || slotData.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : slotData.getItem().getItem().getStack();
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var stack = heldStack(animatable);
        // An empty stack falls back to the scav-wide animation.
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
