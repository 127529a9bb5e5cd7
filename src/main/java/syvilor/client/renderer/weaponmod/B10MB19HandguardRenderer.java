/*
 * Renders the B10M/B19 handguard item through GeckoLib. Each call pushes a pose and applies a
 * translate, a 90° Y rotation and a uniform scale chosen by display context. It then lets the base
 * renderer draw the model and pops the pose. The GUI icon uses the named constants. Every other
 * context shares one smaller inline placement.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.B10MB19HandguardModel;
import syvilor.items.weaponmod.B10MB19HandguardItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class B10MB19HandguardRenderer extends GeoItemRenderer<B10MB19HandguardItem> {
    /**
     * GUI constants. The Y value -0.0f equals zero, so the icon shifts only along X.
     */
    private static final float GUI_POS_X = 0.30f;
    private static final float GUI_POS_Y = -0.0f;
    private static final float GUI_SCALE = 0.35f;

    public B10MB19HandguardRenderer() {
        super(new B10MB19HandguardModel());
    }

    @Override
    @SuppressWarnings("deprecation")
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        // Paired with popPose below. Leaving out either call would leave the caller's pose stack
        // unbalanced.
        poseStack.pushPose();

        // The calls take effect on the model in reverse order: scale first, then rotation, then
        // offset. The 0.30 shift is therefore measured before the 0.35 shrink.
        if (transformType == ItemDisplayContext.GUI) {
            poseStack.translate(GUI_POS_X, GUI_POS_Y, 0.0f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0f));
            poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        } else {
            // Every non-GUI context: centred at 0.5 on X and Z, 0.35 up, at 0.16 scale, less than
            // half the GUI's 0.35.
            poseStack.translate(0.5f, 0.35f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0f));
            poseStack.scale(0.16f, 0.16f, 0.16f);
        }

        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
