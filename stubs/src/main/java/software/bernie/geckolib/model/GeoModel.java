// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Names an animatable's model, texture and animation files, holds the baked model of each model
 * file, and runs the animation pass: the controllers' handlers, then {@link #setCustomAnimations}.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
	private final Map<ResourceLocation, BakedGeoModel> bakedModels = new HashMap<>();
	private BakedGeoModel currentModel;

	public abstract ResourceLocation getModelResource(T animatable);

	public abstract ResourceLocation getTextureResource(T animatable);

	public abstract ResourceLocation getAnimationResource(T animatable);

	public ResourceLocation getModelResource(T animatable, GeoRenderer<T> renderer) {
		return getModelResource(animatable);
	}

	public ResourceLocation getTextureResource(T animatable, GeoRenderer<T> renderer) {
		return getTextureResource(animatable);
	}

	public RenderType getRenderType(T animatable, ResourceLocation texture) {
		return RenderType.entityCutoutNoCull(texture);
	}

	/** The baked model of a model file; it becomes the one {@link #getBone} looks in. */
	public BakedGeoModel getBakedModel(ResourceLocation location) {
		currentModel = bakedModels.computeIfAbsent(location, l -> new BakedGeoModel(new ArrayList<>()));
		return currentModel;
	}

	/** A bone of the model last baked (or used) by this model. */
	public Optional<GeoBone> getBone(String name) {
		if (currentModel == null) currentModel = new BakedGeoModel(new ArrayList<>());
		return currentModel.getBone(name);
	}

	/** One animation pass of an instance: each controller's handler runs, then the custom animations. */
	public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, float partialTick) {
		AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
		Double tick = animationState.getData(DataTickets.TICK);
		double currentTick = tick != null ? tick : animatable.getTick(animatable);
		if (manager.getFirstTickTime() == -1) manager.startedAt(currentTick + partialTick);
		animationState.animationTick = currentTick + partialTick - manager.getFirstTickTime();
		for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
			controller.process(animationState);
		}
		setCustomAnimations(animatable, instanceId, animationState);
	}

	public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
	}
}
