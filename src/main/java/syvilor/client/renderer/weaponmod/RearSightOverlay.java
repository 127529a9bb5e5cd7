/*
 * Draws the rear sight model over a host weapon whose stack reports it fitted, posed to follow
 * that weapon. render stores the weapon model in a static field, calls one shared GeckoLib
 * renderer with a cached sight stack, then clears the field. Inside that call, the anonymous
 * model's setCustomAnimations copies four bone poses from the stored weapon model. Geometry,
 * texture and animation are fixed resource paths, so only the weapon model is carried into the
 * render call.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.items.ModItems;
import syvilor.items.weaponmod.AKMRearSightItem;

import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class RearSightOverlay {
    private RearSightOverlay() {}

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak102.png");

    /**
     * Source of the bone poses; set only for the span of one renderByItem call.
     */
    private static GeoModel<?> poseSource;
    private static ItemStack drawnStack;

    private static final GeoItemRenderer<AKMRearSightItem> RENDERER =
            new GeoItemRenderer<>(new GeoModel<>() {
                @Override
                public ResourceLocation getModelResource(AKMRearSightItem item) {
                    return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/ironsight/akm_rs.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(AKMRearSightItem item) {
                    return TEXTURE;
                }

                @Override
                public ResourceLocation getAnimationResource(AKMRearSightItem item) {
                    return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/akm.animation.json");
                }

                @Override
                public void setCustomAnimations(AKMRearSightItem item, long instanceId,
                                                AnimationState<AKMRearSightItem> animationState) {
                    // Null means no render call is in progress, so there is no weapon pose to
                    // copy.
                    if (poseSource == null) {
                        return;
                    }

                    // These four bones carry the pose handed over from the weapon; any bone that
                    // either model lacks is skipped.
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
        // A null weapon model leaves nothing to copy, and an unfitted sight is not drawn.
        if (weaponModel == null) {
            return;
        }
        if (!AKMRearSightItem.isFitted(stack)) {
            return;
        }

        // The renderer draws one sight stack, created on the first render and reused afterwards.
        if (drawnStack == null) {
            drawnStack = new ItemStack(ModItems.AKM_REAR_SIGHT.get());
        }

        // Must wrap renderByItem exactly: setCustomAnimations reads it during the call, and
        // clearing it afterwards keeps a stale weapon model from being copied later.
        poseSource = weaponModel;
        RENDERER.renderByItem(drawnStack, context, poseStack, bufferSource, packedLight, packedOverlay);
        poseSource = null;

    }

    /**
     * Mirrors one bone's nine transform values. If the source 'gun' bone has posY 3 and scaleX
     * 1.5, the target 'gun' bone ends with posY 3 and scaleX 1.5. A bone absent from either model
     * changes nothing.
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
