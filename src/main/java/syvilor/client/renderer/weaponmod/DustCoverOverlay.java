package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.items.ModItems;
import syvilor.items.weaponmod.AKMDustCoverItem;
import syvilor.items.weaponmod.EOTechXPS32Item;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.TWSDogLegRailItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Draws the installed {@link AKMDustCoverItem} over the weapon model, plus
 * any optic on the Dog Leg rail. Same shape as {@link GasTubeOverlay}:
 * <ul>
 *   <li>{@link #hideStockDustCover} hides the stock dust cover bone so the
 *       overlay item can render in its place.</li>
 *   <li>{@link #render} draws the AKM, AK-74M or Dog Leg rail cover and,
 *       when the rail carries one, the optic on top.</li>
 *   <li>Renderers copy the {@code Waist}/{@code Body}/{@code Right Arm}/{@code gun}
 *       bone pose from the active weapon model so the cover follows it.</li>
 * </ul>
 */
public final class DustCoverOverlay {

    /**
     * Static helpers only. The class is never instantiated.
     */
    private DustCoverOverlay() {}

    /** Pose source weapon model — gets bone-copied into every dust cover
     *  renderer at custom-animation time. Set by {@link #render} just
     *  before calling the per-type renderer. */
    private static GeoModel<?> poseSource;

    /** Stock dust cover bone on the weapon model. */
    private static final String STOCK_COVER_BONE = "p63401";

    /**
     * Each cover type has its own renderer and model, built once and shared by every gun. A bone
     * copy into one cover model never affects another.
     */
    private static final GeoItemRenderer<AKMDustCoverItem> AKM_RENDERER =
            rendererFor("geo/weapon/gun/receiver/akm_dc.geo.json", "textures/model/akm.png");
    private static final GeoItemRenderer<AKMDustCoverItem> AK74M_RENDERER =
            rendererFor("geo/weapon/gun/receiver/ak74m_dc.geo.json", "textures/model/ak102.png");
    private static final GeoItemRenderer<AKMDustCoverItem> DOG_LEG_RENDERER =
            rendererFor("geo/weapon/gun/receiver/dog_leg_rail.geo.json", "textures/model/dog_leg_rail.png");

    /** XPS3-2 on the AK Dog Leg rail, with a glowing {@code mark} bone. */
    private static final WeaponPartOverlay<EOTechXPS32Item> DOG_LEG_XPS32 =
            WeaponPartOverlay.<EOTechXPS32Item>withGlowingBone(
                    "geo/weapon/gun/scopes/xps3_2_ak_dlr.geo.json",
                    "textures/model/xps32.png",
                    "animations/weapon/akm.animation.json", "mark")
                    .withPerFramePose();

    /** Build a renderer for a cover geo file and texture. */
    private static GeoItemRenderer<AKMDustCoverItem> rendererFor(String geo, String texture) {
        // Every cover model reads the AKM animation file, whatever geo file it draws.
        return new GeoItemRenderer<>(new GeoModel<>() {
            @Override public ResourceLocation getModelResource(AKMDustCoverItem a) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", geo);
            }
            @Override public ResourceLocation getTextureResource(AKMDustCoverItem a) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", texture);
            }
            @Override public ResourceLocation getAnimationResource(AKMDustCoverItem a) {
                return ResourceLocation.fromNamespaceAndPath("syvilor",
                        "animations/weapon/akm.animation.json");
            }
            @Override
            public void setCustomAnimations(AKMDustCoverItem a, long id,
                                            AnimationState<AKMDustCoverItem> st) {
                // Outside render the source is null. The overlay bones then keep whatever pose
                // they were last given.
                if (poseSource == null) return;
                // These bones are copied so the cover follows the gun's animated position. A bone
                // missing from either model is skipped.
                copyBonePose(poseSource, this, "Waist");
                copyBonePose(poseSource, this, "Body");
                copyBonePose(poseSource, this, "Right Arm");
                copyBonePose(poseSource, this, "gun");
            }
        });
    }

    /** Hide {@code p63401} (the stock dust cover bone) on the given weapon
     *  model. Does nothing when {@code weaponModel} is null. */
    public static void hideStockDustCover(GeoModel<?> weaponModel) {
        if (weaponModel == null) return;
        // The bone is only ever hidden here and never shown again. A model without the bone is
        // left unchanged.
        weaponModel.getBone(STOCK_COVER_BONE).ifPresent(b -> b.setHidden(true));
    }

    /** Resolve the installed dust cover from the host's installed mods,
     *  falling back to {@link AKMDustCoverItem#legacyCoverFor(ItemStack)}.
     *  Empty when the stack has no {@link ModHost}. */
    public static ItemStack installedOn(ItemStack gun) {
        var host = ModHost.of(gun);
        if (host == null) return ItemStack.EMPTY;
        // A cover installed through the host wins, and the first one found in the map's iteration
        // order is returned. The legacy lookup runs only when no installed mod is a dust cover.
        for (ItemStack mod : host.getInstalledModStacks(gun).values()) {
            if (mod.getItem() instanceof AKMDustCoverItem) return mod;
        }
        return AKMDustCoverItem.legacyCoverFor(gun);
    }

    /**
     * Render the installed dust cover over the gun, plus any optic on the
     * Dog Leg rail. No-op when no cover is installed or when
     * {@code weaponModel} is null.
     */
    public static void render(ItemStack gun, ItemDisplayContext displayContext,
                             PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay,
                             GeoModel<?> weaponModel) {
        ItemStack cover = installedOn(gun);
        // With no cover the method returns before the optic check. A gun with a Dog Leg optic but
        // no cover draws neither.
        if (cover.isEmpty() || weaponModel == null) return;

        // poseSource is one static field shared by all three cover renderers. It holds a model
        // only for the length of this draw and is cleared afterwards, so later renders don't copy
        // a stale gun pose.
        poseSource = weaponModel;
        rendererFor(cover).renderByItem(cover, displayContext,
                poseStack, bufferSource, packedLight, packedOverlay);
        poseSource = null;

        // Render any optic installed on the Dog Leg rail on top.
        ItemStack scope = TWSDogLegRailItem.installedOptic(gun);
        // The optic is drawn with the same pose stack and weapon model as the cover, so it lines
        // up with the rail.
        if (!scope.isEmpty()) {
            DOG_LEG_XPS32.render(scope, displayContext, poseStack,
                    bufferSource, packedLight, packedOverlay, weaponModel);
        }
    }

    private static GeoItemRenderer<AKMDustCoverItem> rendererFor(ItemStack cover) {
        // The Dog Leg rail is checked first. Any other cover that is not the AK-74M one falls back
        // to the AKM model.
        if (cover.is(ModItems.TWS_DOG_LEG_RAIL.get())) return DOG_LEG_RENDERER;
        return cover.is(ModItems.AK74M_DUST_COVER.get()) ? AK74M_RENDERER : AKM_RENDERER;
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
        // Rotation, position and scale are all copied outright, so the overlay bone matches the
        // source exactly, with no blending.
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
