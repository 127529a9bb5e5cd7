/*
 * Draws the suppressor model over a host weapon whose stack reports it fitted, so that it follows
 * the weapon's animation. render puts the weapon model and host stack in static fields, calls one
 * shared GeckoLib renderer, then clears both. During that call the anonymous model reads the host
 * stack to pick its geometry file and copies four bone poses from the weapon model. Because the
 * fields are shared statics, they hold meaningful values only between the set and clear steps in
 * render.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.items.ModItems;
import syvilor.items.weaponmod.PBS1SuppressorItem;

import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class PBS1SuppressorOverlay {
    private PBS1SuppressorOverlay() {}

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/pbs_1.png");

    /**
     * Weapon model whose bones are mirrored; null whenever no render call is in progress.
     */
    private static GeoModel<?> poseSource;
    private static ItemStack drawnStack;
    /**
     * Holds EMPTY, not null, between render calls.
     */
    private static ItemStack hostStack = ItemStack.EMPTY;

    private static final GeoItemRenderer<PBS1SuppressorItem> RENDERER =
            new GeoItemRenderer<>(new GeoModel<>() {
                @Override
                public ResourceLocation getModelResource(PBS1SuppressorItem item) {
                    // Geometry is resolved on each render from hostStack through geoPath with a
                    // folder prefix, which is why hostStack has to be assigned before renderByItem
                    // runs.
                    return ResourceLocation.fromNamespaceAndPath("syvilor", PBS1SuppressorItem.geoPath(hostStack, "weapon/gun"));
                }

                @Override
                public ResourceLocation getTextureResource(PBS1SuppressorItem item) {
                    return TEXTURE;
                }

                @Override
                public ResourceLocation getAnimationResource(PBS1SuppressorItem item) {
                    return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/akm.animation.json");
                }

                @Override
                public void setCustomAnimations(PBS1SuppressorItem item, long instanceId,
                                                AnimationState<PBS1SuppressorItem> animationState) {
                    // Without a weapon model there is no pose to follow, so nothing is copied.
                    if (poseSource == null) {
                        return;
                    }

                    copyBonePose(poseSource, this, "Waist");
                    copyBonePose(poseSource, this, "Body");
                    copyBonePose(poseSource, this, "Right Arm");
                    copyBonePose(poseSource, this, "gun");
                }
            });

    public static void render(ItemStack stack,
                              ItemDisplayContext context,
                              PoseStack poseStack,
                              MultiBufferSource bufferSource,
                              int packedLight,
                              int packedOverlay,
                              GeoModel<?> weaponModel) {
        if (weaponModel == null) {
            return;
        }
        if (!PBS1SuppressorItem.isFitted(stack)) {
            return;
        }

        // Built once on first use and reused for every later render.
        if (drawnStack == null) {
            drawnStack = new ItemStack(ModItems.PBS1_SUPPRESSOR.get());

        }

        // Set before rendering because the model callbacks read these fields mid-render, and reset
        // right after so no later call sees a stale weapon or host.
        poseSource = weaponModel;
        hostStack = stack;
        RENDERER.renderByItem(drawnStack, context, poseStack, bufferSource, packedLight, packedOverlay);
        hostStack = ItemStack.EMPTY;
        poseSource = null;

    }

    /**
     * Copies rotation, position and scale of one named bone from source to target. For example, a
     * source 'gun' bone with rotX 0.2 leaves the target 'gun' bone at rotX 0.2. If either model
     * lacks the bone, the target stays untouched.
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
