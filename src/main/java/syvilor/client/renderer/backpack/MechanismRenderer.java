package syvilor.client.renderer.backpack;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.model.backpack.MechanismModel;
import syvilor.items.equipment.backpack.MechanismItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for the mechanism backpack, backed by {@link MechanismModel}. GUI icons get a fixed drop and
 * scale.
 */
public class MechanismRenderer extends GeoItemRenderer<MechanismItem> {
    /** GUI drop and uniform scale, so the whole mesh fits one slot. */
    private static final float GUI_POS_Y = -0.1f;
    private static final float GUI_SCALE = 0.6f;

    public MechanismRenderer() {
        super(new MechanismModel());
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
