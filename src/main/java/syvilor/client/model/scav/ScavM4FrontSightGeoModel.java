package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Scav-rig model of the M4 front sight — the default model, or one at a given path. */
public class ScavM4FrontSightGeoModel extends GeoModel<ScavGearAnimatable> {

    /**
     * The path is resolved once in the constructor and fixed for this instance.
     */
    private final ResourceLocation model;

    public ScavM4FrontSightGeoModel() {
        this("geo/scav_gear/gas_block/m4_fs.geo.json");
    }

    /**
     * modelPath is used as given under the syvilor namespace, with no geo/scav_gear/ prefix,
     * e.g. "geo/scav_gear/gas_block/m4_fs.geo.json".
     */
    public ScavM4FrontSightGeoModel(String modelPath) {
        this.model = ResourceLocation.fromNamespaceAndPath("syvilor", modelPath);
    }

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return model;
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        // The M4A1 texture is used whatever model path was passed, so that model must be UV-mapped
        // to it.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    /**
     * An empty slot falls back to the scav's own animation; otherwise the animation is taken from
     * the held stack.
     */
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
