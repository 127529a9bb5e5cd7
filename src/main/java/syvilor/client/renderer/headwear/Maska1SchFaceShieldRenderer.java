package syvilor.client.renderer.headwear;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.model.headwear.Maska1SchFaceShieldModel;
import syvilor.items.equipment.headwear.Maska1SchFaceShieldItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for the 1SCH face shield, backed by {@link Maska1SchFaceShieldModel}. GUI icons get a fixed drop and
 * scale.
 */
public class Maska1SchFaceShieldRenderer extends GeoItemRenderer<Maska1SchFaceShieldItem> {
    /** GUI drop and uniform scale, so the whole mesh fits one slot. */
    private static final float GUI_POS_Y = -0.1f;
    private static final float GUI_SCALE = 0.6f;

    public Maska1SchFaceShieldRenderer() {
        super(new Maska1SchFaceShieldModel());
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
