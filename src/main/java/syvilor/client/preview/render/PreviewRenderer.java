package syvilor.client.preview.render;

import syvilor.client.preview.camera.PreviewCamera;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the previewed item as a model centred at a point, turned by the preview camera and
 * clipped to the viewport.
 */
public class PreviewRenderer {

    /** GUI items are drawn 16 px wide. */
    private static final float ITEM_SIZE = 16f;

    public void render(GuiGraphics g, ItemStack stack, int centerX, int centerY, int scale, PreviewCamera camera,
                       int left, int top, int right, int bottom) {
        if (stack.isEmpty()) return;
        g.enableScissor(left, top, right, bottom);
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(centerX, centerY, 150f);
        float size = scale * camera.getZoom() / ITEM_SIZE;
        pose.scale(size, size, size);
        pose.mulPose(Axis.XP.rotationDegrees(camera.getPitch()));
        pose.mulPose(Axis.YP.rotationDegrees(camera.getYaw()));
        g.renderItem(stack, -8, -8);
        pose.popPose();
        g.disableScissor();
    }
}
