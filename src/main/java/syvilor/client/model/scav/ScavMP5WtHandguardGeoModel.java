/*
 * Serves GeckoLib a fixed handguard geometry and the mp5.png texture, which the HX5 handguard
 * model also uses. The animation is chosen on each call from whatever sits in the Scav's gear slot
 * that the animatable refers to, with a fallback to the Scav's own animation.
 */
package syvilor.client.model.scav;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Handguard model for the MP5 WT handguard. */
public class ScavMP5WtHandguardGeoModel extends GeoModel<ScavGearAnimatable> {
    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/handguard/mp5wt.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/mp5.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        // Resolve the animation file of the rifle the Scav holds in this slot.
        syvilor.inventory.equipment.EquipmentSlotData data =
                animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // A missing slot entry (null) and an empty slot both become ItemStack.EMPTY, so the branch
        // below has only one empty case to test.
        net.minecraft.world.item.ItemStack stack = data == null || data.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : data.getItem().getItem().getStack();
        // The test is on the stack, not the slot, so a filled slot whose chain ends in an empty
        // stack also takes the Scav-wide branch.
        return stack.isEmpty()
                ? syvilor.client.model.ScavGeoModel.resolveAnimation(animatable.getScav())
                : syvilor.client.model.ScavGeoModel.resolveAnimationForStack(stack);
    }
}
