// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * Hands entities to their renderers: those the host made at client setup, by entity type, and for players by
 * their arm model. An entity of a type with no renderer fails, as in the game. The stand-in host draws nothing.
 */
public class EntityRenderDispatcher {
	private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
	private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();

	/** The renderers made at client setup, as the game's resource load makes them. */
	public void setRenderers(Map<EntityType<?>, EntityRenderer<?>> renderers, Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers) {
		this.renderers = renderers;
		this.playerRenderers = playerRenderers;
	}

	@SuppressWarnings("unchecked")
	private <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
		if (entity instanceof AbstractClientPlayer player) return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
		return (EntityRenderer<? super T>) renderers.get(entity.getType());
	}

	public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
			PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		EntityRenderer<? super E> renderer = getRenderer(entity);
		if (renderer == null) {
			throw new IllegalStateException("No renderer registered for " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
		}
		renderer.render(entity, rotationYaw, partialTick, poseStack, buffer, packedLight);
	}
}
