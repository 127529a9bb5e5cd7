package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer that draws one named bone, with its children, at full brightness, such as the
 * reticle of a red-dot sight, so it stays lit in the dark. Every other bone takes the world light.
 */
public class GlowBoneItemRenderer<T extends Item & GeoAnimatable> extends GeoItemRenderer<T> {

    private final String glowingBone;

    public GlowBoneItemRenderer(GeoModel<T> model, String glowingBone) {
        super(model);
        this.glowingBone = glowingBone;
    }

    @Override
    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                                  MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                  float partialTick, int packedLight, int packedOverlay, int colour) {
        int light = glowingBone.equals(bone.getName()) ? LightTexture.FULL_BRIGHT : packedLight;
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender,
                partialTick, light, packedOverlay, colour);
    }
}
