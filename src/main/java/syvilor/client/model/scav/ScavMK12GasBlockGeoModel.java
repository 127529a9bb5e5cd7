/*
 * Supplies the MK12 gas block's scav model, which defaults to
 * geo/scav_gear/gas_block/mk12.geo.json but can take another full path, with a fixed mk12 texture.
 * The animation file follows the stack in the animatable's equipment slot, or the scav when that
 * slot is empty.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Scav-rig model of the MK12 gas block. */
public class ScavMK12GasBlockGeoModel extends GeoModel<ScavGearAnimatable> {

    /**
     * Resolved once in the constructor and returned for every animatable this instance renders.
     */
    private final ResourceLocation model;

    public ScavMK12GasBlockGeoModel() {
        this("geo/scav_gear/gas_block/mk12.geo.json");
    }

    /**
     * modelPath is a full path under the syvilor namespace, and nothing is prefixed to it.
     */
    public ScavMK12GasBlockGeoModel(String modelPath) {
        // For example, "geo/scav_gear/gas_block/mk12.geo.json" becomes
        // syvilor:geo/scav_gear/gas_block/mk12.geo.json.
        this.model = ResourceLocation.fromNamespaceAndPath("syvilor", modelPath);
    }

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return model;
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/mk12.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        var stack = (slotData == null || slotData.isEmpty())
                ? net.minecraft.world.item.ItemStack.EMPTY
                : slotData.getItem().getItem().getStack();
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
