/*
 * Places, turns and sizes the item by display context, then GeckoLib draws it with an inline model
 * that names its geometry and texture by fixed resource paths.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.items.weaponmod.Glock17SlideItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders the Glock 17 slide: one fixed transform for the GUI slot and one for every other
 * context, both turned 90 degrees about Y.
 */
public class Glock17SlideRenderer extends GeoItemRenderer<Glock17SlideItem> {
    /** GUI offset and uniform scale. */
    private static final float GUI_POS_X = 0.30f;
    private static final float GUI_POS_Y = 0.0f;
    /**
     * Scale reaches the model before the turn and offset, so GUI_POS_X is not shrunk; model point
     * (1, 0, 0) lands at (0.30, 0, -0.35).
     */
    private static final float GUI_SCALE = 0.35f;

    public Glock17SlideRenderer() {
        // The slide's item geometry sits with the other mod items; it shares the Glock 17 texture.
        super(new GeoModel<Glock17SlideItem>() {
            @Override
            public ResourceLocation getModelResource(Glock17SlideItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/receiver/gslide.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(Glock17SlideItem animatable) {
                // The UV layout of the slide geometry has to fit this sheet.
                return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/glock17.png");
            }

            @Override
            public ResourceLocation getAnimationResource(Glock17SlideItem animatable) {
                // No animation resource is given; the slide is drawn from geometry and texture
                // alone.
                return null;
            }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        poseStack.pushPose();

        if (transformType == ItemDisplayContext.GUI) {
            poseStack.translate(GUI_POS_X, GUI_POS_Y, 0.0f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0f));
            poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        } else {
            // Moves the model origin to the middle of the 0 to 1 item space in X and Z, 0.35 up;
            // point (1, 0, 0) ends at (0.5, 0.35, 0.34).
            poseStack.translate(0.5f, 0.35f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0f));
            poseStack.scale(0.16f, 0.16f, 0.16f);
        }

        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        // Popping after the draw keeps these transforms off whatever the caller renders next.
        poseStack.popPose();
    }
}
