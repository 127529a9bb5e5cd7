/*
 * Draws the AK-74 muzzle brake on a scav. One helper reads the stack held in the animatable's
 * equipment slot, and both the geometry and animation lookups use it. The geometry path is chosen
 * by AK74MuzzleBrakeItem.geoPath from that stack, the texture is the constant shared with
 * AK74MuzzleBrakeOverlay, and the animation falls back to the scav when nothing is held.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.client.renderer.weaponmod.AK74MuzzleBrakeOverlay;
import syvilor.items.weaponmod.AK74MuzzleBrakeItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

/**
 * Scav AK-74 muzzle-brake GeckoLib model. The {@code .geo.json} path is
 * chosen from the held weapon via {@link AK74MuzzleBrakeItem#geoPath};
 * texture is constant.
 */
public class ScavAK74MuzzleBrakeGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        // The geometry path is resolved on every call from the current held stack under the
        // scav_gear category, and may receive ItemStack.EMPTY when the slot is null or empty.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                AK74MuzzleBrakeItem.geoPath(heldStack(animatable), "scav_gear"));
    }

    /**
     * Returns the stack in the scav slot this animatable refers to, or ItemStack.EMPTY for a null
     * or empty slot.
     */
    private static ItemStack heldStack(ScavGearAnimatable animatable) {
        var slot = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        return (slot != null && !slot.isEmpty()) ? slot.getItem().getItem().getStack() : ItemStack.EMPTY;
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        // Reuses the overlay's texture constant, so this model and the overlay draw with the same
        // image.
        return AK74MuzzleBrakeOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        ItemStack stack = heldStack(animatable);
        // An empty held stack selects the scav-level animation; otherwise the stack resolves its
        // own.
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
