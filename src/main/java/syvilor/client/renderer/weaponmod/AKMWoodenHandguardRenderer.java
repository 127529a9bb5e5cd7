/*
 * Renders the AKM wooden handguard item through GeckoLib. renderByItem pushes a pose and picks a
 * placement by display context: named constants for the GUI, inline values for everything else. It
 * then turns the model 90° about Y, scales it, lets the base renderer draw it and pops the pose.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.AKMWoodenHandguardModel;
import syvilor.items.weaponmod.AKMWoodenHandguardItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class AKMWoodenHandguardRenderer extends GeoItemRenderer<AKMWoodenHandguardItem> {
    /**
     * GUI offset and scale. With Y at -0.0f, which equals zero, the icon moves only 0.30 along X,
     * and that offset is applied before the 0.35 scale.
     */
    private static final float GUI_POS_X = 0.30f;
    private static final float GUI_POS_Y = -0.0f;
    private static final float GUI_SCALE = 0.35f;

    public AKMWoodenHandguardRenderer() { super(new AKMWoodenHandguardModel()); }

    @Override
    @SuppressWarnings("deprecation")
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack pose,
                             MultiBufferSource bs, int packedLight, int packedOverlay) {
        // The matching popPose comes after the super call, so these transforms affect only this
        // item.
        pose.pushPose();
        if (transformType == ItemDisplayContext.GUI) {
            pose.translate(GUI_POS_X, GUI_POS_Y, 0.0f);
            pose.mulPose(Axis.YP.rotationDegrees(90.0f));
            pose.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        } else {
            // Shared by every context other than GUI: centred at 0.5 on X and Z, 0.35 up, at 0.16
            // scale.
            pose.translate(0.5f, 0.35f, 0.5f);
            pose.mulPose(Axis.YP.rotationDegrees(90.0f));
            pose.scale(0.16f, 0.16f, 0.16f);
        }
        super.renderByItem(stack, transformType, pose, bs, packedLight, packedOverlay);
        pose.popPose();
    }
}
