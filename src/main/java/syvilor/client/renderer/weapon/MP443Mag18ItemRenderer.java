/*
 * Draws the magazine item with its GeckoLib model in one of two fixed poses: one for the GUI and
 * one for every other context. A push and pop keep the shift, turn and scale local to this draw.
 * The GUI pose is over twice the world scale, so the icon fills its slot.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weapon.m9a3.MP443Mag18ItemModel;
import syvilor.items.firearm.M9A3Mag17Item;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class MP443Mag18ItemRenderer extends GeoItemRenderer<M9A3Mag17Item> {

    // ── Transform values ──
    // GUI (inventory panel)
    private static final float GUI_POS_X = 0.65f, GUI_POS_Y = -0.1f,  GUI_POS_Z = 0.f;
    private static final float GUI_ROT_Y = 135f,   GUI_ROT_X = -15f;
    private static final float GUI_SCALE = 0.4f;

    // World / held
    private static final float WORLD_POS_X = 0.5f, WORLD_POS_Y = 0.3f, WORLD_POS_Z = 0.5f;
    private static final float WORLD_ROT_Y = 135f,   WORLD_ROT_X = -15f;
    private static final float WORLD_SCALE = 0.15f;

    public MP443Mag18ItemRenderer() {
        super(new MP443Mag18ItemModel());
    }

    /**
     * Any context but GUI, including ground and first person, takes the small world pose.
     */
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        poseStack.pushPose();
        if (context == ItemDisplayContext.GUI) {
            poseStack.translate(GUI_POS_X, GUI_POS_Y, GUI_POS_Z);
            poseStack.mulPose(Axis.YP.rotationDegrees(GUI_ROT_Y));
            poseStack.mulPose(Axis.XP.rotationDegrees(GUI_ROT_X));
            poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        } else {
            poseStack.translate(WORLD_POS_X, WORLD_POS_Y, WORLD_POS_Z);
            poseStack.mulPose(Axis.YP.rotationDegrees(WORLD_ROT_Y));
            poseStack.mulPose(Axis.XP.rotationDegrees(WORLD_ROT_X));
            poseStack.scale(WORLD_SCALE, WORLD_SCALE, WORLD_SCALE);
        }
        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
