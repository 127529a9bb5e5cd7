package syvilor.client.renderer.armor;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.armor.HexgridPlateCarrierItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for the Hexgrid plate carrier. GUI icons get a fixed drop and
 * scale.
 */
public class HexgridPlateCarrierRenderer extends GeoItemRenderer<HexgridPlateCarrierItem> {
    /** GUI drop and uniform scale, so the whole mesh fits one slot. */
    private static final float GUI_POS_Y = -0.1f;
    private static final float GUI_SCALE = 0.6f;

    public HexgridPlateCarrierRenderer() {
        // Same mesh and texture as the worn layer; the item form plays the fixed armor animation.
        super(new FrozenGuiGeoModel<HexgridPlateCarrierItem>() {
            @Override
            public ResourceLocation getModelResource(HexgridPlateCarrierItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/hgrid.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(HexgridPlateCarrierItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/hgrid.png");
            }

            @Override
            public ResourceLocation getAnimationResource(HexgridPlateCarrierItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
            }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        poseStack.pushPose();

        // Every other context keeps GeckoLib's default item placement.
        if (transformType == ItemDisplayContext.GUI) {
            poseStack.translate(0.0f, GUI_POS_Y, 0.0f);
            poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        }

        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
