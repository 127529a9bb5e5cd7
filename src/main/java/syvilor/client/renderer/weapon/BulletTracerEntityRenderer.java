package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import syvilor.entity.BulletTracerEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a tracer round as a short glowing line that trails behind the entity along its flight
 * direction.
 */
public class BulletTracerEntityRenderer extends EntityRenderer<BulletTracerEntity> {

    /** Length of the visible streak, in blocks. */
    private static final float STREAK_LENGTH = 3.0F;

    public BulletTracerEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(BulletTracerEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        Vec3 dir = entity.getFlightDirection();
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer lines = bufferSource.getBuffer(RenderType.lines());
        float nx = (float) dir.x, ny = (float) dir.y, nz = (float) dir.z;
        // From the tail, STREAK_LENGTH behind the round, to the round itself: orange fading to
        // bright yellow at the head.
        lines.addVertex(pose, -nx * STREAK_LENGTH, -ny * STREAK_LENGTH, -nz * STREAK_LENGTH)
                .setColor(255, 140, 40, 0).setNormal(pose, nx, ny, nz);
        lines.addVertex(pose, 0.0F, 0.0F, 0.0F)
                .setColor(255, 230, 120, 255).setNormal(pose, nx, ny, nz);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(BulletTracerEntity entity) {
        return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    }
}
