/*
 * Gives GeckoLib a fixed optic geometry from the scopes folder and the xps32.png texture. The
 * optic model for the MTU-002S handguard also uses this texture. The animation file comes from the
 * stack in the Scav's gear slot that the animatable points at.
 */
package syvilor.client.model.scav;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Optic model for the XPS3-2 mounted on the Troy AK handguard. */
public class ScavTroyXPS32GeoModel extends GeoModel<ScavGearAnimatable> {
    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/scopes/xps3_2_ak_troy_hg.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/xps32.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        // Resolve the animation file of the rifle the Scav holds in this slot.
        syvilor.inventory.equipment.EquipmentSlotData data =
                animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // Short-circuit evaluation keeps isEmpty and the getItem chain from running on a null
        // entry. Both empty cases yield ItemStack.EMPTY.
        net.minecraft.world.item.ItemStack stack = data == null || data.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : data.getItem().getItem().getStack();
        // The branch depends on the stack, not the slot. An empty result always takes
        // resolveAnimation(scav), and a held stack takes resolveAnimationForStack(stack).
        return stack.isEmpty()
                ? syvilor.client.model.ScavGeoModel.resolveAnimation(animatable.getScav())
                : syvilor.client.model.ScavGeoModel.resolveAnimationForStack(stack);
    }
}
