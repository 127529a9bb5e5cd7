/*
 * Hands GeckoLib a constant handguard geometry and the saiga12.png texture. The animation resource
 * is decided on each call from the item in the Scav's gear slot that the animatable names, and
 * falls back to the Scav-level animation when that slot holds nothing.
 */
package syvilor.client.model.scav;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Handguard model for the SOK-12 polymer handguard. */
public class ScavSOK12HandguardGeoModel extends GeoModel<ScavGearAnimatable> {
    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/handguard/sok_12_polymer_hg.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/saiga12.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        // Resolve the animation file of the rifle the Scav holds in this slot.
        syvilor.inventory.equipment.EquipmentSlotData data =
                animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // Null and empty slot entries collapse to ItemStack.EMPTY here. This keeps the getItem
        // chain from running on a missing entry and leaves one empty case below.
        net.minecraft.world.item.ItemStack stack = data == null || data.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : data.getItem().getItem().getStack();
        // For example, an empty slot gives resolveAnimation(scav), while a held rifle stack gives
        // resolveAnimationForStack(stack) with that same stack.
        return stack.isEmpty()
                ? syvilor.client.model.ScavGeoModel.resolveAnimation(animatable.getScav())
                : syvilor.client.model.ScavGeoModel.resolveAnimationForStack(stack);
    }
}
