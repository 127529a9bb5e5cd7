/*
 * Renders the handguard item through GeckoLib. renderByItem pushes a pose, applies a translate, a
 * 90° turn about Y and a uniform scale chosen by display context, delegates to the base renderer
 * and then pops the pose. The GUI branch draws more than twice as large as the shared placement
 * used by every other context (0.35 against 0.16).
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.AK100HandguardModel;
import syvilor.items.weaponmod.AK100HandguardItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 护木渲染器：GUI 视角与其他视角分别使用固定的平移、绕 Y 轴 90° 旋转和缩放。
 */
public class AK100HandguardRenderer extends GeoItemRenderer<AK100HandguardItem> {
    /** GUI 视角下的平移偏移 */
    private static final float GUI_POS_X = 0.30f;
    /**
     * A negative zero offset moves nothing, so the GUI branch shifts the model only along X.
     */
    private static final float GUI_POS_Y = -0.0f;

    /** GUI 视角下的统一缩放 */
    private static final float GUI_SCALE = 0.35f;

    public AK100HandguardRenderer() {
        super(new AK100HandguardModel());
    }

    @Override
    @SuppressWarnings("deprecation")
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        // The push here and the pop after the super call keep these transforms confined to this
        // draw. Dropping either one leaves the caller's stack unbalanced.
        poseStack.pushPose();

        // PoseStack applies the calls to the model in reverse order: scale first, then rotate,
        // then translate. The offset is therefore in unscaled units, so GUI_POS_X moves a full
        // 0.30 rather than 0.30 × 0.35 = 0.105.
        if (transformType == ItemDisplayContext.GUI) {
            poseStack.translate(GUI_POS_X, GUI_POS_Y, 0.0f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0f));
            poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        } else {
            // Hand, ground, frame and any other non-GUI context land here: centred at 0.5 on X and
            // Z, raised 0.35, at 0.16 scale.
            poseStack.translate(0.5f, 0.35f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0f));
            poseStack.scale(0.16f, 0.16f, 0.16f);
        }

        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
