package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders a weapon attachment with its own GeckoLib model, posed to follow
 * the bones of the gun model it is drawn on.
 */
public final class WeaponPartOverlay<T extends Item & GeoAnimatable> {

    private final ResourceLocation model, texture, animation;
    private GeoModel<?> poseSource;          // gun model whose pose is copied
    private final GeoItemRenderer<T> renderer;
    private static final String[] RIG_BONES = {"Waist", "Body", "Right Arm", "gun"};
    // Additional bones copied from the gun to the part besides RIG_BONES.
    private final String[] extraBones;
    // Offsets for the Gun_ bones; currently unused.
    private float gunPitchOffset = 0f, gunYawOffset = 0f, gunRollOffset = 0f;
    private float gunPosX = 0f, gunPosY = 0f, gunPosZ = 0f;
    // If true, re-apply applyPose() each frame in preRender.
    private boolean poseEveryFrame = false;
    // If true, bones mapped by KACForegripTexture render with its render type.
    private boolean foregripTexture = false;

    public WeaponPartOverlay(String modelPath, String texturePath, String animationPath, String... extraBones) {
        this(modelPath, texturePath, animationPath, null, extraBones);
    }

    /** Like the base ctor, but renders through a GlowBoneItemRenderer for the named bone. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Item & GeoAnimatable> WeaponPartOverlay<T> withGlowingBone(
            String modelPath, String texturePath, String animationPath, String glowingBone, String... extraBones) {
        // A null glowingBone gives the same plain renderer as the public constructor.
        return new WeaponPartOverlay<>(modelPath, texturePath, animationPath, glowingBone, extraBones);
    }

    private WeaponPartOverlay(String modelPath, String texturePath, String animationPath, String glowingBone, String... extraBones) {
        this.extraBones = extraBones;
        model = ResourceLocation.fromNamespaceAndPath("syvilor", modelPath);
        texture = ResourceLocation.fromNamespaceAndPath("syvilor", texturePath);
        animation = ResourceLocation.fromNamespaceAndPath("syvilor", animationPath);
        // The one-element array lets the renderer subclasses reach the part model, so preRender
        // can pass it to applyPose.
        final GeoModel<T>[] self = new GeoModel[1];
        final GeoModel<T> partModel = new GeoModel<T>() {
            @Override public ResourceLocation getModelResource(T animatable) { return model; }
            @Override public ResourceLocation getTextureResource(T animatable) { return texture; }
            @Override public ResourceLocation getAnimationResource(T animatable) { return animation; }
            @Override public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
                applyPose(this); // copy gun bone pose onto the part rig
            }
        };
        self[0] = partModel;
        // Without a glowing bone a plain GeoItemRenderer is used; both variants
        // optionally re-apply the pose in preRender.
        this.renderer = (glowingBone == null)
            ? new GeoItemRenderer<T>(partModel) {
                // Set once a grip buffer was fetched during this render, which ends the previous batch.
                private boolean gripFetched = false;
                @Override
                public void preRender(PoseStack ps, T a, BakedGeoModel bm, MultiBufferSource bs, VertexConsumer b, boolean isReRender, float pt, int pl, int po, int c) {
                    gripFetched = false;
                    if (poseEveryFrame) applyPose(self[0]);
                    super.preRender(ps, a, bm, bs, b, isReRender, pt, pl, po, c);
                }
                // Bones that KACForegripTexture maps to a render type are drawn with
                // it; all other bones pass through unchanged.
                @Override
                public void renderRecursively(PoseStack ps, T a, software.bernie.geckolib.cache.object.GeoBone bone, RenderType rt, MultiBufferSource bs, VertexConsumer b, boolean isReRender, float pt, int pl, int po, int c) {
                    if (foregripTexture) {
                        RenderType grip = KACForegripTexture.typeFor(bone);
                        // The buffer must come from the grip render type. Keeping the incoming
                        // buffer would draw this bone with the previous type.
                        if (grip != null) { rt = grip; b = bs.getBuffer(grip); gripFetched = true; }
                        // After a grip buffer was fetched, the incoming buffer may be finished,
                        // so the buffer for this bone's render type is fetched again.
                        else if (gripFetched) b = bs.getBuffer(rt);
                    }
                    super.renderRecursively(ps, a, bone, rt, bs, b, isReRender, pt, pl, po, c);
                }
            }
            : new GlowBoneItemRenderer<T>(partModel, glowingBone) {
                // In the glowing-bone variant foregripTexture has no effect, because only the
                // plain renderer overrides renderRecursively.
                @Override
                public void preRender(PoseStack ps, T a, BakedGeoModel bm, MultiBufferSource bs, VertexConsumer b, boolean isReRender, float pt, int pl, int po, int c) {
                    if (poseEveryFrame) applyPose(self[0]);
                    super.preRender(ps, a, bm, bs, b, isReRender, pt, pl, po, c);
                }
            };
    }

    /** Re-apply the gun bone pose onto the part rig every frame. */
    @SuppressWarnings("unchecked")
    public <U extends Item & GeoAnimatable> WeaponPartOverlay<U> withPerFramePose() { this.poseEveryFrame = true; return (WeaponPartOverlay<U>) this; }

    /** Copy the pose of RIG_BONES and extraBones from the gun rig onto the part rig. */
    private void applyPose(GeoModel<?> clientModel) {
        // A null part model or no active gun model leaves the part bones as they are.
        if (poseSource == null || clientModel == null) return;
        // RIG_BONES are copied before extraBones. A name in both lists is just copied twice with
        // the same values.
        for (String bone : RIG_BONES) copyBonePose(poseSource, clientModel, bone);
        for (String bone : extraBones) copyBonePose(poseSource, clientModel, bone);
    }

    /** Render bones mapped by KACForegripTexture with its render type. */
    @SuppressWarnings("unchecked")
    public <U extends Item & GeoAnimatable> WeaponPartOverlay<U> withForegripTexture() { this.foregripTexture = true; return (WeaponPartOverlay<U>) this; }

    public GeoModel<T> getPartModel() {
        return renderer.getGeoModel();
    }

    public void render(ItemStack attachment, ItemDisplayContext ctx, PoseStack ps, MultiBufferSource buffers,
                       int packedLight, int packedOverlay, GeoModel<?> gunModel) {
        // For an empty stack or a null gun model nothing is drawn and poseSource is left
        // untouched.
        if (attachment == null || attachment.isEmpty() || gunModel == null) return;
        // The gun model is held only while renderByItem runs. setCustomAnimations and preRender
        // read it through applyPose during that call.
        this.poseSource = gunModel;
        renderer.renderByItem(attachment, ctx, ps, buffers, packedLight, packedOverlay);
        // Clearing the source after drawing makes applyPose a no-op outside this call, so the part
        // never copies the pose of a gun model from an earlier render.
        this.poseSource = null;
    }

    /** Render a part given directly as the item. */
    public void render(T part, ItemDisplayContext ctx, PoseStack ps, MultiBufferSource buffers,
                       int packedLight, int packedOverlay, GeoModel<?> gunModel) {
        // The item is wrapped in a new stack with a count of one.
        render(new ItemStack(part), ctx, ps, buffers, packedLight, packedOverlay, gunModel);
    }

    /** copy rotation + position + scale from gun bone -> same-named part bone. */
    private static void copyBonePose(GeoModel<?> gun, GeoModel<?> part, String boneName) {
        Optional<GeoBone> src = gun.getBone(boneName);
        Optional<GeoBone> dst = part.getBone(boneName);
        // A bone missing from either rig is skipped silently, so the two rigs only need to share
        // the bone names that should follow the gun.
        if (src.isEmpty() || dst.isEmpty()) return;
        GeoBone s = src.get(), d = dst.get();
        // The values are copied, not the bones, and they replace whatever the part's own animation
        // set. Later gun changes reach the part only on the next copy.
        d.setRotX(s.getRotX()); d.setRotY(s.getRotY()); d.setRotZ(s.getRotZ());
        d.setPosX(s.getPosX()); d.setPosY(s.getPosY()); d.setPosZ(s.getPosZ());
        d.setScaleX(s.getScaleX()); d.setScaleY(s.getScaleY()); d.setScaleZ(s.getScaleZ());
    }
}
