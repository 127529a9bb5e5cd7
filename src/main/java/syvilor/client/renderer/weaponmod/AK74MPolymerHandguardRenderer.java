/*
 * Renders the polymer handguard item through GeckoLib. The base item render runs inside a pushed
 * pose, under a context-dependent translate, a 90° Y rotation and a uniform scale. GUI display
 * uses the named constants. All other contexts use inline values with a smaller scale.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.AK74MPolymerHandguardModel;
import syvilor.items.weaponmod.AK74MPolymerHandguardItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class AK74MPolymerHandguardRenderer extends GeoItemRenderer<AK74MPolymerHandguardItem> {
    /**
     * GUI-only placement. The Y offset of -0.0f equals zero, so only X moves the model, by 0.30
     * block units, because the translate comes before the scale.
     */
    private static final float GUI_POS_X = 0.30f;
    private static final float GUI_POS_Y = -0.0f;
    private static final float GUI_SCALE = 0.35f;

    public AK74MPolymerHandguardRenderer() { super(new AK74MPolymerHandguardModel()); }

    @Override
    @SuppressWarnings("deprecation")
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack pose,
                             MultiBufferSource bs, int packedLight, int packedOverlay) {
        // Balanced with popPose below, so the caller's pose is restored after the handguard is
        // drawn.
        pose.pushPose();
        if (transformType == ItemDisplayContext.GUI) {
            pose.translate(GUI_POS_X, GUI_POS_Y, 0.0f);
            pose.mulPose(Axis.YP.rotationDegrees(90.0f));
            pose.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        } else {
            // Shared by every non-GUI context: centred at 0.5 on X and Z, 0.35 up, and scaled to
            // 0.16.
            pose.translate(0.5f, 0.35f, 0.5f);
            pose.mulPose(Axis.YP.rotationDegrees(90.0f));
            pose.scale(0.16f, 0.16f, 0.16f);
        }
        super.renderByItem(stack, transformType, pose, bs, packedLight, packedOverlay);
        pose.popPose();
    }
}
