package syvilor.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import syvilor.blocks.entity.SceneryBlockEntity;
import syvilor.client.model.SceneryGeoModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// BlockEntity renderer for [syvilor.blocks.entity.SceneryBlockEntity]s.
/// Every model is a large building/terrain piece, so this widens the render
/// distance, always renders off screen, and uses a render bounding box sized
/// from the block entity's footprint reach.
public class SceneryBlockRenderer extends GeoBlockRenderer<SceneryBlockEntity> {

    /// Render distance in blocks, large because the models are large.
    private static final int VIEW_DISTANCE = 256;

    public SceneryBlockRenderer() {
        super(new SceneryGeoModel());
    }

    /**
     * Block entities within 256 blocks are still rendered.
     */
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }

    @Override
    public boolean shouldRenderOffScreen(SceneryBlockEntity blockEntity) {
        // Returning true keeps a building drawn while its origin block is out of view but other
        // parts of it are visible.
        return true;
    }

    @Override
    public void preRender(PoseStack poseStack, SceneryBlockEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Multi-body models bundle several buildings in one file, each under
        // its own top-level bone; `visibleBone` picks which one shows and every
        // sibling is hidden. A null visibleBone shows everything.
        SceneryBoneVisibility.apply(model, animatable.visibleBone());
        // Visibility is set before super.preRender so it applies to this frame; every top-level
        // bone is set each frame, so one block entity's choice does not carry over to another with
        // the same model.
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
    }

    // Culling box: the block's box grown by the footprint reach plus one block.
    @Override
    public AABB getRenderBoundingBox(SceneryBlockEntity blockEntity) {
        // AABB(BlockPos) is one block; with a reach of 10, inflating by 11 on every side gives a
        // 23-block box.
        int reach = blockEntity.footprintReach() + 1;
        return new AABB(blockEntity.getBlockPos()).inflate(reach);
    }
}
