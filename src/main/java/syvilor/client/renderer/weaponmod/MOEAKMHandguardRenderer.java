/*
 * Draws the MOE AKM handguard item through its GeckoLib model, framing it per display context in a
 * pushed pose. GUI slots use the tuned offset, a 90° yaw and a 0.3 scale, and all other contexts
 * use an in-world placement that matches the B30 handguard's values.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.MOEAKMHandguardModel;
import syvilor.items.weaponmod.MOEAKMHandguardItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib renderer for the MOE-style AKM handguard, with hand-set GUI and
 * in-world framing.
 */
public class MOEAKMHandguardRenderer extends GeoItemRenderer<MOEAKMHandguardItem> {

    private static final float GUI_POS_X = 0.35f;
    private static final float GUI_POS_Y = 0.1f;
    private static final float GUI_SCALE = 0.3f;

    public MOEAKMHandguardRenderer() {
        super(new MOEAKMHandguardModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        poseStack.pushPose();
        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.translate(GUI_POS_X, GUI_POS_Y, 0);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            // Scale follows the translate and the yaw, so the GUI offset stays in unscaled units
            // while the model shrinks to 0.3 of its size.
            poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        } else {
            poseStack.translate(0.5f, 0.35f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(0.16f, 0.16f, 0.16f);
        }
        super.renderByItem(stack, displayContext, poseStack, bufferSource, packedLight, packedOverlay);
        // Restores the pose pushed above, so later draws by the caller are unaffected.
        poseStack.popPose();
    }
}
