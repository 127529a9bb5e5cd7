/*
 * Returns a constant geometry and texture for this handguard and derives the animation file on
 * every call from the item held in the Scav's slot named by the animatable. When that slot yields
 * no item, it falls back to the Scav's own animation.
 */
package syvilor.client.model.scav;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Handguard slot model for the MTU-002S handguard. */
public class ScavMTU002SHandguardGeoModel extends GeoModel<ScavGearAnimatable> {
    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/handguard/mtu002s.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/mtu002s.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        // Resolve the animation file of the rifle the Scav holds in this slot.
        syvilor.inventory.equipment.EquipmentSlotData data =
                animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // The null check runs before isEmpty, so data is never dereferenced when the slot has no
        // entry. Both cases yield ItemStack.EMPTY.
        net.minecraft.world.item.ItemStack stack = data == null || data.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : data.getItem().getItem().getStack();
        // The fallback depends only on the resolved stack. An empty slot gives
        // resolveAnimation(scav), and a held stack gives resolveAnimationForStack(stack).
        return stack.isEmpty()
                ? syvilor.client.model.ScavGeoModel.resolveAnimation(animatable.getScav())
                : syvilor.client.model.ScavGeoModel.resolveAnimationForStack(stack);
    }
}
