// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** Renders any GeckoLib animatable, wherever its caller puts the pose. */
public class GeoObjectRenderer<T extends GeoAnimatable> extends BaseGeoRenderer<T> {
	public GeoObjectRenderer(GeoModel<T> model) {
		super(model);
	}

	public GeoObjectRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
		renderLayers.add(renderLayer);
		return this;
	}

	public GeoObjectRenderer<T> withScale(float scale) {
		return withScale(scale, scale);
	}

	public GeoObjectRenderer<T> withScale(float scaleWidth, float scaleHeight) {
		this.scaleWidth = scaleWidth;
		this.scaleHeight = scaleHeight;
		return this;
	}

	public void render(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType,
			VertexConsumer buffer, int packedLight) {
		render(poseStack, animatable, bufferSource, renderType, buffer, packedLight,
				Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
	}

	public void render(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType,
			VertexConsumer buffer, int packedLight, float partialTick) {
		this.animatable = animatable;
		defaultRender(poseStack, animatable, bufferSource, renderType, buffer, 0, partialTick, packedLight);
	}

	/**
	 * GeckoLib's preRender also stores the current pose matrix as the object's render
	 * translations. This stub only translates and scales.
	 */
	@Override
	public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
			VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
		if (!isReRender) poseStack.translate(0.5f, 0.51f, 0.5f);
		scaleModelForRender(scaleWidth, scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
	}
}
