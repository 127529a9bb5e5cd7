package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import syvilor.client.model.weapon.WeaponModBones;

import java.util.function.Function;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws the mount bone of a gun model with the fitted mount's own texture. The gun stack is asked
 * for on every bone, since one renderer serves many stacks.
 */
public class MountTextureLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {

    private final Function<T, ItemStack> stackFor;

    public MountTextureLayer(GeoRenderer<T> renderer, Function<T, ItemStack> stackFor) {
        super(renderer);
        this.stackFor = stackFor;
    }

    /** The texture of a mount bone: the sheet named like the bone, e.g. textures/model/pu_scope_ring_mount.png. */
    private static ResourceLocation textureFor(String mountBone) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/" + mountBone + ".png");
    }

    @Override
    public void renderForBone(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                              MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                              int packedLight, int packedOverlay) {
        String mountBone = WeaponModBones.mountBone(stackFor.apply(animatable));
        // Only the bone of the fitted mount is redrawn, and only while it is shown.
        if (mountBone == null || !mountBone.equals(bone.getName()) || bone.isHidden()) return;
        VertexConsumer mountBuffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(textureFor(mountBone)));
        getRenderer().renderCubesOfBone(poseStack, bone, mountBuffer, packedLight, packedOverlay, 0xFFFFFFFF);
    }
}
