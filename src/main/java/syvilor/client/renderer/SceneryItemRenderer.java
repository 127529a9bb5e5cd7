package syvilor.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import syvilor.client.model.SceneryItemModel;
import syvilor.items.SceneryItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/// Item renderer for scenery blocks, backed by [SceneryItemModel]. Like the block renderer it
/// shows only the item's visible bone, and in GUIs it scales the model by the item's GUI scale.
public class SceneryItemRenderer extends GeoItemRenderer<SceneryItem> {

    public SceneryItemRenderer() {
        super(new SceneryItemModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // Scenery models are buildings, so GUIs draw them at the item's own scale.
        if (transformType == ItemDisplayContext.GUI && stack.getItem() instanceof SceneryItem scenery) {
            poseStack.translate(0.5f, 0.5f, 0.5f);
            poseStack.scale(scenery.guiScale(), scenery.guiScale(), scenery.guiScale());
            poseStack.translate(-0.5f, -0.5f, -0.5f);
        }
        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }

    @Override
    public void preRender(PoseStack poseStack, SceneryItem animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                          VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Same bone choice as SceneryBlockRenderer, set every frame because the model is shared.
        SceneryBoneVisibility.apply(model, animatable.visibleBone());
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
    }
}
