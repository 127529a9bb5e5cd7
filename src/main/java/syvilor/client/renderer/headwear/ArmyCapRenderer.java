package syvilor.client.renderer.headwear;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.model.headwear.ArmyCapModel;
import syvilor.items.equipment.headwear.ArmyCapItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for the army cap, backed by {@link ArmyCapModel}. GUI icons get a fixed drop and
 * scale.
 */
public class ArmyCapRenderer extends GeoItemRenderer<ArmyCapItem> {
    /** GUI drop and uniform scale, so the whole mesh fits one slot. */
    private static final float GUI_POS_Y = -0.1f;
    private static final float GUI_SCALE = 0.6f;

    public ArmyCapRenderer() {
        super(new ArmyCapModel());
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
