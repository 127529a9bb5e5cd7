// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

/** Hands entities to their renderers; the stand-in host draws nothing. */
public class EntityRenderDispatcher {
	public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
			PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
	}
}
