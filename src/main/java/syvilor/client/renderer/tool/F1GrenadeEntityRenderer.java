package syvilor.client.renderer.tool;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.entity.F1GrenadeProjectile;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Draws a thrown grenade as its item, tumbling end over end while it is in the air. The item's own
 * renderer supplies the grenade model.
 */
public class F1GrenadeEntityRenderer<T extends F1GrenadeProjectile> extends EntityRenderer<T> {

    /** Tumble speed while airborne, in degrees per tick. */
    private static final float SPIN_DEGREES_PER_TICK = 24.0F;

    private final ItemRenderer itemRenderer;

    public F1GrenadeEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        this.shadowRadius = 0.1F;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));
        // A grenade at rest on the ground stops tumbling.
        if (!entity.onGround()) {
            poseStack.mulPose(Axis.XP.rotationDegrees((entity.tickCount + partialTick) * SPIN_DEGREES_PER_TICK));
        }
        itemRenderer.renderStatic(entity.getItem(), ItemDisplayContext.GROUND, packedLight, OverlayTexture.NO_OVERLAY,
                poseStack, bufferSource, entity.level(), entity.getId());
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    }
}
