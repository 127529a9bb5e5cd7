/*
 * Draws the suppressor model over a fitted host weapon, except on M4A1 hosts, with its pose tied
 * to the weapon's animation. render checks the weapon model, the fitted flag and the host type in
 * that order. It then sets the static weapon model and host stack, calls the shared GeckoLib
 * renderer and clears them again. While that call runs, the anonymous model chooses its geometry
 * from the host stack and copies four bones' poses from the weapon model, so both fields must stay
 * set for its whole duration.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.items.ModItems;
import syvilor.items.firearm.M4A1Item;
import syvilor.items.weaponmod.Rotor43SuppressorItem;

import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class Rotor43SuppressorOverlay {
    private Rotor43SuppressorOverlay() {}

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/r43_556.png");

    /**
     * Weapon model being mirrored; non-null only during renderByItem.
     */
    private static GeoModel<?> poseSource;
    private static ItemStack drawnStack;
    /**
     * Host stack used for the geometry lookup; reset to EMPTY between calls.
     */
    private static ItemStack hostStack = ItemStack.EMPTY;

    private static final GeoItemRenderer<Rotor43SuppressorItem> RENDERER =
            new GeoItemRenderer<>(new GeoModel<>() {
                @Override
                public ResourceLocation getModelResource(Rotor43SuppressorItem item) {
                    // The host stack and a folder prefix go to geoPath, whose result becomes a
                    // path under the syvilor namespace; this is why render assigns hostStack
                    // before drawing.
                    return ResourceLocation.fromNamespaceAndPath("syvilor", Rotor43SuppressorItem.geoPath(hostStack, "weapon/gun"));
                }

                @Override
                public ResourceLocation getTextureResource(Rotor43SuppressorItem item) {
                    return TEXTURE;
                }

                @Override
                public ResourceLocation getAnimationResource(Rotor43SuppressorItem item) {
                    return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/akm.animation.json");
                }

                @Override
                public void setCustomAnimations(Rotor43SuppressorItem item, long instanceId,
                                                AnimationState<Rotor43SuppressorItem> animationState) {
                    // Outside a render call there is no weapon model, so no bone is copied.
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
        // Nothing is drawn unless the host stack reports the suppressor fitted.
        if (!Rotor43SuppressorItem.isFitted(stack)) {
            return;
        }
        // The overlay is not drawn on M4A1 hosts
        if (stack.getItem() instanceof M4A1Item) {
            return;
        }

        // Created once, on the first render that passes all three checks, then reused.
        if (drawnStack == null) {
            drawnStack = new ItemStack(ModItems.ROTOR43_SUPPRESSOR.get());

        }

        // Both fields are read by the model callbacks inside renderByItem, so they are set just
        // before it and reset right after.
        poseSource = weaponModel;
        hostStack = stack;
        RENDERER.renderByItem(drawnStack, context, poseStack, bufferSource, packedLight, packedOverlay);
        hostStack = ItemStack.EMPTY;
        poseSource = null;

    }

    /**
     * Copies rotation, position and scale of a bone with the same name. For example, a source
     * 'Body' bone with rotY 0.5 gives the target 'Body' bone rotY 0.5. A bone missing on either
     * side is skipped without error.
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
