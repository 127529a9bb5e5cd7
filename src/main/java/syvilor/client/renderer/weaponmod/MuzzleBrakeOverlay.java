package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.items.ModItems;
import syvilor.items.weaponmod.AKMMuzzleBrakeItem;

import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Static helper that renders the {@link AKMMuzzleBrakeItem} muzzle overlay on a
 * host weapon when the muzzle brake is fitted. The overlay model copies the pose
 * of the weapon model's "Waist", "Body", "Right Arm" and "gun" bones so it follows
 * the weapon's animation.
 */
public final class MuzzleBrakeOverlay {
    private MuzzleBrakeOverlay() {}

    /** Texture used for the muzzle brake model. */
    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/akm.png");

    /** Set/cleared around {@link GeoItemRenderer#renderByItem} so animation copying sees the current weapon model. */
    private static GeoModel<?> poseSource;

    /** Shared renderer for the muzzle brake overlay. */
    private static final GeoItemRenderer<AKMMuzzleBrakeItem> RENDERER =
            new GeoItemRenderer<>(new GeoModel<>() {
                @Override
                public ResourceLocation getModelResource(AKMMuzzleBrakeItem a) {
                    return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/muzzle/akm_muzzle.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(AKMMuzzleBrakeItem a) {
                    return TEXTURE;
                }

                @Override
                public ResourceLocation getAnimationResource(AKMMuzzleBrakeItem a) {
                    return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/akm.animation.json");
                }

                @Override
                public void setCustomAnimations(AKMMuzzleBrakeItem a, long instanceId, AnimationState<AKMMuzzleBrakeItem> animationState) {
                    // Renders not started through render() have no host model, so the overlay
                    // keeps its own bone pose.
                    if (poseSource == null) {
                        return;
                    }

                    // Copying these four bones makes the overlay follow the weapon's animation; a
                    // bone missing on either model is skipped and keeps the overlay's pose.
                    copyBonePose(poseSource, this, "Waist");
                    copyBonePose(poseSource, this, "Body");
                    copyBonePose(poseSource, this, "Right Arm");
                    copyBonePose(poseSource, this, "gun");
                }
            });

    /** Muzzle brake stack passed to the renderer, created lazily on first render. */
    private static ItemStack drawnStack;

    /**
     * Render the muzzle overlay for the given host stack and display context.
     */
    public static void render(ItemStack stack,
                              ItemDisplayContext context,
                              PoseStack poseStack,
                              MultiBufferSource bufferSource,
                              int packedLight,
                              int packedOverlay,
                              GeoModel<?> weaponModel) {
        // Without a host model there is no pose to copy, so nothing is drawn.
        if (weaponModel == null) {
            return;
        }

        if (!AKMMuzzleBrakeItem.isFitted(stack)) {
            return;
        }

        // One stack is reused for every render. It is created on the first fitted render, so
        // ModItems.AKM_MUZZLE_BRAKE is not read at class load.
        if (drawnStack == null) {
                drawnStack = new ItemStack(ModItems.AKM_MUZZLE_BRAKE.get());
        }

        // Must be set before renderByItem, because setCustomAnimations reads it during that call.
        // Clearing it afterwards keeps other renders of the shared RENDERER from copying a stale
        // model.
        poseSource = weaponModel;
        RENDERER.renderByItem(drawnStack, context, poseStack, bufferSource, packedLight, packedOverlay);
        poseSource = null;

    }

    /**
     * Copies rotation, position and scale of the bone with this name. Does nothing if either model
     * lacks it.
     */
    private static void copyBonePose(GeoModel<?> sourceModel,
                                     GeoModel<?> targetModel,
                                     String boneName) {
        Optional<GeoBone> sourceBone = sourceModel.getBone(boneName);
        Optional<GeoBone> targetBone = targetModel.getBone(boneName);
        if (sourceBone.isEmpty() || targetBone.isEmpty()) {
            return;
        }

        GeoBone source = sourceBone.get();
        GeoBone target = targetBone.get();
        target.setRotX(source.getRotX());
        target.setRotY(source.getRotY());
        target.setRotZ(source.getRotZ());
        target.setPosX(source.getPosX());
        target.setPosY(source.getPosY());
        target.setPosZ(source.getPosZ());
        target.setScaleX(source.getScaleX());
        target.setScaleY(source.getScaleY());
        target.setScaleZ(source.getScaleZ());
    }
}
