/*
 * Draws the B30 handguard item through its GeckoLib model, wrapping the base render in a
 * per-context transform. GUI slots get the tuned GUI offset, a 90° yaw and a 0.35 scale, while
 * every other display context gets a fixed in-world offset, the same yaw and a 0.16 scale.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.B30HandguardModel;
import syvilor.items.weaponmod.B30HandguardItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib renderer for the B30 handguard, with hand-set GUI and in-world
 * framing.
 */
public class B30HandguardRenderer extends GeoItemRenderer<B30HandguardItem> {

    private static final float GUI_POS_X = 0.3f;
    private static final float GUI_POS_Y = -0.0f;
    private static final float GUI_SCALE = 0.35f;

    public B30HandguardRenderer() {
        super(new B30HandguardModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        // The push here and the pop after the base render keep these transforms from leaking into
        // the caller's pose stack.
        poseStack.pushPose();
        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.translate(GUI_POS_X, GUI_POS_Y, 0);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        } else {
            // Covers all non-GUI contexts alike; the translate comes before the scale, so this
            // offset is in unscaled block units.
            poseStack.translate(0.5f, 0.35f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(0.16f, 0.16f, 0.16f);
        }
        super.renderByItem(stack, displayContext, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
