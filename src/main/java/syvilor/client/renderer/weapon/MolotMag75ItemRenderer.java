/*
 * Renders the MolotMag75 item through GeckoLib with a pose chosen per display context: the GUI
 * icon gets a larger scale with a rightward offset, and every other context gets a smaller, raised
 * and centred placement.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weapon.akm.MolotMag75ItemModel;
import syvilor.items.firearm.MolotMag75Item;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class MolotMag75ItemRenderer extends GeoItemRenderer<MolotMag75Item> {

    public MolotMag75ItemRenderer() {
        super(new MolotMag75ItemModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context,
            PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        // The push here and the pop after the draw keep these transforms from reaching whatever
        // the caller renders next with the same pose stack.
        poseStack.pushPose();

        if (context == ItemDisplayContext.GUI) {
            // ISO/inventory icon: centre the model, diagonal, moved right
            poseStack.translate(0.55f, -0.10f, 0.0f);
            // The pose stack applies transforms to vertices in reverse order, so the model is
            // scaled first, then tilted 15 degrees, then turned 135 degrees, and only then moved.
            poseStack.mulPose(Axis.YP.rotationDegrees(135));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15));
            poseStack.scale(0.25f, 0.25f, 0.25f);
        } else {
            // Every context other than GUI takes this branch, including hands, ground and frame.
            poseStack.translate(0.5f, 0.3f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(135));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15));
            poseStack.scale(0.13f, 0.13f, 0.13f);
        }

        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
