/*
 * Places, turns and sizes the item by display context, then lets GeckoLib draw its model inside a
 * push and pop of the pose stack.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.MolotArms16BarrelModel;
import syvilor.items.weaponmod.MolotArms16BarrelItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders the Molot Arms 16" barrel: one fixed transform for the GUI slot and one for every other
 * context, both turned 90 degrees about Y.
 */
public class MolotArms16BarrelRenderer extends GeoItemRenderer<MolotArms16BarrelItem> {
    /** GUI offset and uniform scale. */
    private static final float GUI_POS_X = 0.30f;
    private static final float GUI_POS_Y = 0.0f;
    /**
     * Scale reaches the model before the turn and offset, so GUI_POS_X stays unshrunk; model point
     * (1, 0, 0) lands at (0.30, 0, -0.35).
     */
    private static final float GUI_SCALE = 0.35f;

    public MolotArms16BarrelRenderer() {
        super(new MolotArms16BarrelModel());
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
