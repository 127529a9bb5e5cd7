/*
 * Draws the AKM dust cover item with GeckoLib. The base render is wrapped in a pushed pose and
 * placed by one of two fixed transforms. The GUI branch shifts 0.4 right and 0.2 up at 0.35 scale.
 * All other contexts share a 0.4/0.5/0.6 offset at 0.2 scale, each after a 90° turn about Y.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.AKMDustCoverModel;
import syvilor.items.weaponmod.AKMDustCoverItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class AKMDustCoverRenderer extends GeoItemRenderer<AKMDustCoverItem> {
    public AKMDustCoverRenderer() {
        super(new AKMDustCoverModel());
    }

    @Override
    @SuppressWarnings("deprecation")
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // Only the exact GUI context takes this branch. Every other ItemDisplayContext falls to
        // the else branch.
        if (transformType == ItemDisplayContext.GUI) {
            poseStack.translate(0.4f, 0.2f, 0f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(0.35f, 0.35f, 0.35f);
        } else {
            // The translate precedes the scale, so this offset is in block units. For example, 0.6
            // on Z stays 0.6 rather than shrinking to 0.12.
            poseStack.translate(0.4f, 0.5f, 0.6f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(0.2f, 0.2f, 0.2f);
        }
        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        // Restores the pose pushed at the start, and must come after the super call.
        poseStack.popPose();
    }
}
