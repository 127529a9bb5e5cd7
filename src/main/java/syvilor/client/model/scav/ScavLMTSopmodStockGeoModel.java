package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Scav-rig model of the LMT SOPMOD stock, textured with the given texture name. */
public class ScavLMTSopmodStockGeoModel extends GeoModel<ScavGearAnimatable> {

    /**
     * This is built once per instance and returned on every frame.
     */
    private final ResourceLocation texture;

    /**
     * texture is a bare file name with no folder or extension. For example, "m4a1" becomes
     * syvilor:textures/model/m4a1.png.
     */
    public ScavLMTSopmodStockGeoModel(String texture) {
        this.texture = ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/" + texture + ".png");
    }

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/stocks/sopmod.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return texture;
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
