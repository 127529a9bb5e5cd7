// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Draws the world each frame; the stand-in host draws nothing, but hands the level's entities and items to their renderers. */
public class GameRenderer {
	private final Camera mainCamera = new Camera();
	/** The camera's roll in the last frame, as ViewportEvent.ComputeCameraAngles left it (the host prints it). */
	private float cameraRoll;

	public Camera getMainCamera() {
		return mainCamera;
	}

	public float cameraRoll() {
		return cameraRoll;
	}

	/**
	 * The level's part of a frame, as the game draws it: the camera's angles (the player's facing, as
	 * ViewportEvent.ComputeCameraAngles changes it), each entity of the client's level through its renderer
	 * (the player's own only outside first person), then in first person the item in each hand through the item
	 * renderer, unless RenderHandEvent is cancelled for that hand.
	 */
	public void renderLevel(DeltaTracker deltaTracker) {
		Minecraft mc = Minecraft.getInstance();
		float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
		boolean firstPerson = mc.options.getCameraType().isFirstPerson();
		cameraRoll = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(partialTick, mc.player.getYRot(), mc.player.getXRot(), 0.0F)).getRoll();
		PoseStack poseStack = new PoseStack();
		MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
		Vec3 camera = mainCamera.getPosition();
		List<Entity> entities = new ArrayList<>();
		mc.level.getAllEntities().forEach(entities::add);
		for (Entity entity : entities) {
			if (entity.isRemoved() || (entity == mc.player && firstPerson)) continue;
			mc.getEntityRenderDispatcher().render(entity, entity.getX() - camera.x, entity.getY() - camera.y, entity.getZ() - camera.z,
					entity.getYRot(), partialTick, poseStack, buffers, LevelRenderer.getLightColor(mc.level, entity.blockPosition()));
		}
		if (!firstPerson) return;
		int light = LevelRenderer.getLightColor(mc.level, mc.player.blockPosition());
		for (InteractionHand hand : InteractionHand.values()) {
			if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack)).isCanceled()) continue;
			mc.getItemRenderer().renderStatic(mc.player.getItemInHand(hand),
					hand == InteractionHand.MAIN_HAND ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
					light, OverlayTexture.NO_OVERLAY, poseStack, buffers, mc.level, mc.player.getId());
		}
	}
}
