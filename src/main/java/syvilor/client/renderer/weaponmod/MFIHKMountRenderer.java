/*
 * Renders the MFI HK mount item in one of two ways, picked on each call by whether its mod host
 * holds an EOTech XPS3-2 in the "scope" slot. Without one, the mount's own model is drawn under a
 * GUI or in-world transform. With one, the scoped rail model and the sight are drawn back to back
 * under a shared transform and origin offset, so the sight lands on the rail. The two extra
 * renderers are static and shared by every instance.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.MFIHKMountModel;
import syvilor.client.model.weaponmod.MFIHKMountScopedModel;
import syvilor.client.model.weaponmod.XPS32OnMountModel;
import syvilor.items.weaponmod.EOTechXPS32Item;
import syvilor.items.weaponmod.MFIHKMountItem;
import syvilor.items.weaponmod.ModHost;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib renderer for the MFI HK mount.
 *
 * Two display modes:
 * <ul>
 *   <li><b>Default (no optic installed)</b>: the standalone mount model
 *       positioned for the GUI slot and in-world display.</li>
 *   <li><b>With an XPS3-2 installed</b>: the render-only
 *       {@link MFIHKMountScopedModel} rail with the sight on top
 *       (render-only {@link XPS32OnMountModel}).</li>
 * </ul>
 */
public class MFIHKMountRenderer extends GeoItemRenderer<MFIHKMountItem> {

    // Origin offset applied before drawing the scoped assembly.
    private static final float ORIGIN_FIX_X = 0.0f;
    /**
     * Added to the pose after the context scale, so it is in model units; in-world the 3.875 Y
     * offset becomes 3.875 × 0.14 ≈ 0.54 block units.
     */
    private static final float ORIGIN_FIX_Y = 3.875f;
    private static final float ORIGIN_FIX_Z = -2.3125f;

    private static final float SCOPED_SCALE = 0.4f;

    /**
     * Draws only the sight stack, and is built once with the sight's render-only model and the
     * "mark" bone name.
     */
    private static final GeoItemRenderer<EOTechXPS32Item> SIGHT_RENDERER =
            new GlowBoneItemRenderer<>(new XPS32OnMountModel(), "mark");
    private static final GeoItemRenderer<MFIHKMountItem> SCOPED_RAIL_RENDERER =
            new GeoItemRenderer<>(new MFIHKMountScopedModel());

    public MFIHKMountRenderer() {
        super(new MFIHKMountModel());
    }

    /**
     * Returns the scope-slot stack only when it is an XPS3-2. A stack without a ModHost, or any
     * other item in that slot, gives EMPTY, which sends the caller down the plain mount path.
     */
    private static ItemStack installedSight(ItemStack mount) {
        ModHost host = ModHost.of(mount);
        if (host == null) return ItemStack.EMPTY;
        ItemStack sight = host.getInstalledModStack(mount, "scope");
        return sight.getItem() instanceof EOTechXPS32Item ? sight : ItemStack.EMPTY;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        ItemStack sight = installedSight(stack);
        if (!sight.isEmpty()) {
            renderScopedAssembly(stack, sight, displayContext, poseStack,
                    bufferSource, packedLight, packedOverlay);
            // The scoped path does its own push and pop, so returning here skips the plain mount's
            // pose handling entirely.
            return;
        }

        poseStack.pushPose();
        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.translate(0.6f, 0.1f, 0);
            // Yaw then pitch compose in call order in the local frame, so swapping them would
            // change the final angle.
            poseStack.mulPose(Axis.YP.rotationDegrees(135f));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15f));
            poseStack.scale(0.4f, 0.4f, 0.4f);
        } else {
            poseStack.translate(0.4f, 0.5f, 0.6f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(0.2f, 0.2f, 0.2f);
        }
        super.renderByItem(stack, displayContext, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }

    private void renderScopedAssembly(ItemStack mount, ItemStack sight,
                                      ItemDisplayContext displayContext,
                                      PoseStack poseStack, MultiBufferSource bufferSource,
                                      int packedLight, int packedOverlay) {
        poseStack.pushPose();
        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.translate(2.2f, -0.6f, 0);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(-90f));
            poseStack.scale(0.4f, 0.4f, 0.4f);
        } else {
            poseStack.translate(0.4f, 0.5f, 0.6f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(0.14f, 0.14f, 0.14f);
        }

        // Shared by both draws below, so the rail and sight keep the relative placement given by
        // their models.
        poseStack.translate(ORIGIN_FIX_X, ORIGIN_FIX_Y, ORIGIN_FIX_Z);
        SCOPED_RAIL_RENDERER.renderByItem(mount, displayContext, poseStack,
                bufferSource, packedLight, packedOverlay);
        // Drawn after the rail with the same pose, which has not been popped yet; the sight stack
        // goes through its own renderer, not this one.
        SIGHT_RENDERER.renderByItem(sight, displayContext, poseStack,
                bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
