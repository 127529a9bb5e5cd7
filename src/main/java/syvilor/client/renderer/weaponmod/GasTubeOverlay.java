package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.items.ModItems;
import syvilor.items.weaponmod.AKMGasTubeItem;

import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Draws the AKM gas tube over the weapon model and hides the stock gas tube
 * bones.
 * <ul>
 *   <li>{@link #hideStockGasTube} hides the stock gas block and tube bones.</li>
 *   <li>{@link #render} draws the gas tube model when the weapon wears it,
 *       copying the weapon model's bone pose onto the overlay.</li>
 * </ul>
 */
public final class GasTubeOverlay {

    private GasTubeOverlay() {}

    // Stock gas block and tube bones on the weapon models.
    private static final Set<String> STOCK_GAS_TUBE_BONES = Set.of("akmgas2", "akmgas", "ak74gtube", "ak74gas");

    /** Whether the bone is one of the stock gas block or tube bones. */
    public static boolean isStockGasTubeBone(String boneName) {
        // This is an exact, case-sensitive name match against the fixed set.
        return STOCK_GAS_TUBE_BONES.contains(boneName);
    }

    /** Hide the stock gas-block bones on the given base model. Safe to call with
     *  null—no-op in that case. */
    public static void hideStockGasTube(GeoModel<?> weaponModel) {
        if (weaponModel == null) return;
        // Each name is looked up on its own. A missing bone is ignored, so one list serves every
        // weapon model.
        for (String bone : STOCK_GAS_TUBE_BONES) {
            weaponModel.getBone(bone).ifPresent(b -> b.setHidden(true));
        }
    }

    // ---- Gas tube rendering -------------------------------------------------

    /** Texture of the gas tube overlay. */
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "textures/model/akms.png");

    /** Pose source weapon model—bone-copied into the overlay renderer at
     *  custom-animation time. Set for the duration of a {@link #render} call. */
    private static GeoModel<?> poseSource;

    /** Stack drawn by the overlay renderer, created once and reused. */
    private static ItemStack drawnStack;

    /** Renderer for the gas tube model. */
    private static final GeoItemRenderer<AKMGasTubeItem> RENDERER =
            new GeoItemRenderer<>(new GeoModel<>() {
                // None of these methods reads the stack, so one shared stack serves every gun.
                @Override public ResourceLocation getModelResource(AKMGasTubeItem a) {
                    return ResourceLocation.fromNamespaceAndPath(
                            "syvilor", "geo/weapon/gun/gas_block/akm_gas.geo.json");
                }
                @Override public ResourceLocation getTextureResource(AKMGasTubeItem a) {
                    return TEXTURE;
                }
                @Override public ResourceLocation getAnimationResource(AKMGasTubeItem a) {
                    return ResourceLocation.fromNamespaceAndPath(
                            "syvilor", "animations/weapon/akm.animation.json");
                }
                @Override
                public void setCustomAnimations(AKMGasTubeItem a, long id,
                        AnimationState<AKMGasTubeItem> st) {
                    // Outside render the source is null, and the overlay keeps its last copied
                    // pose.
                    if (poseSource == null) return;
                    // The parent-chain bones are copied so the tube follows the gun's animation.
                    // Bones missing on either side are skipped.
                    copyBonePose(poseSource, this, "Waist");
                    copyBonePose(poseSource, this, "Body");
                    copyBonePose(poseSource, this, "Right Arm");
                    copyBonePose(poseSource, this, "gun");
                }
            });

    /**
     * Render the gas tube when the gun wears the tube model. No-op otherwise
     * or when {@code weaponModel} is null.
     */
    public static void render(ItemStack gun, ItemDisplayContext displayContext,
                             PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay,
                             GeoModel<?> weaponModel) {
        // The null check comes first, so wearsTubeModel is never consulted for a call that would
        // draw nothing.
        if (weaponModel == null || !AKMGasTubeItem.wearsTubeModel(gun)) return;
        // The stack is built on the first draw that needs it and then reused for every later one.
        if (drawnStack == null) drawnStack = new ItemStack(ModItems.AKM_GAS_TUBE.get());
        // poseSource is valid only during this draw and is cleared afterwards, so a later render
        // won't copy an old model's pose.
        poseSource = weaponModel;
        RENDERER.renderByItem(drawnStack, displayContext,
                poseStack, bufferSource, packedLight, packedOverlay);
        poseSource = null;
    }

    /** Composite entry point: render any installed dust cover, then the gas
     *  tube, on the same gun. */
    public static void renderWithDustCover(ItemStack gun, ItemDisplayContext displayContext,
                                           PoseStack poseStack,
                                           MultiBufferSource bufferSource, int packedLight, int packedOverlay,
                                           GeoModel<?> weaponModel) {
        // The dust cover, with any rail optic, is drawn before the gas tube. Each call checks its
        // own item, so either part may be skipped without affecting the other.
        DustCoverOverlay.render(gun, displayContext, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        render(gun, displayContext, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
    }

    /** Copy bone local transforms from {@code sourceModel} onto the same-named
     *  bone in the overlay model. Skips silently if either bone is missing. */
    private static void copyBonePose(GeoModel<?> sourceModel, GeoModel<?> targetModel,
                                     String boneName) {
        var sourceOpt = sourceModel.getBone(boneName);
        var targetOpt = targetModel.getBone(boneName);
        if (sourceOpt.isEmpty() || targetOpt.isEmpty()) return;
        GeoBone src = sourceOpt.get();
        GeoBone dst = targetOpt.get();
        dst.setRotX(src.getRotX());
        dst.setRotY(src.getRotY());
        dst.setRotZ(src.getRotZ());
        dst.setPosX(src.getPosX());
        dst.setPosY(src.getPosY());
        dst.setPosZ(src.getPosZ());
        dst.setScaleX(src.getScaleX());
        dst.setScaleY(src.getScaleY());
        dst.setScaleZ(src.getScaleZ());
    }
}
