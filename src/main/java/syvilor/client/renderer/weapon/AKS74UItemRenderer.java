/*
 * Draws AK-family rifles through GeckoLib in every item display context. The first-person path
 * stacks a series of pose transforms on the pose stack: aim-down-sights offset, a spring-driven
 * mouse sway, movement tilt, walk bob, breathing, lean, wall retract, recoil, and jump, land and
 * fall motion. It then draws the gun, its handguard and overlays, and finally the faction arm
 * model. Other contexts position the model, pick either an icon model or the live model, toggle
 * magazine and handguard bones, and render the same overlays. Shared static flags on
 * AK74ItemModel, above all currentStack, are set before drawing and read by the models, the
 * overlays and the bone retexturing. They are cleared at the end of the non-first-person path.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.ClientFirearmHandler;
import syvilor.client.LeanClientData;
import syvilor.client.model.weapon.FppArmAssets;
import syvilor.client.model.weapon.ak74.AK74ArmAnimatable;
import syvilor.client.model.weapon.ak74.AK74IconAnimatable;
import syvilor.client.model.weapon.ak74.AK74IconModel;
import syvilor.client.model.weapon.ak74.AK74ItemModel;
import syvilor.client.model.weapon.ak74.AK74MIconModel;
import syvilor.client.model.weapon.ak74.AKS74UIconModel;
import syvilor.client.model.weapon.ak74.AKS74UItemModel;
import syvilor.client.renderer.weaponmod.AK74MuzzleBrakeOverlay;
import syvilor.client.renderer.weaponmod.AKS74UMuzzleBrakeOverlay;
import syvilor.client.renderer.weaponmod.DustCoverOverlay;
import syvilor.client.weapon.MagazineVisualState;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.AKS74UItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.weaponmod.AKS74UB11HandguardItem;
import syvilor.items.weaponmod.AKS74UWoodenHandguardItem;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders items of type AK74Item using an AKS74UItemModel. All sway and movement smoothing lives
 * in static fields, so every instance of this renderer shares one motion state.
 */
public class AKS74UItemRenderer extends GeoItemRenderer<AK74Item> {

    /**
     * Texture applied to any bone named "6l20" by magazineBoneTextureOverride; AK_6L23_TEXTURE
     * does the same for "6l23".
     */
    private static final ResourceLocation AK_6L20_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l20.png");
    private static final ResourceLocation AK_6L23_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l23.png");
    /**
     * Each two-element array holds separate state per weapon slot: index 1 when the active slot is
     * ON_BACK, otherwise index 0 (see getActiveSlotIndex). targetX/targetY are the decaying goal
     * that the sway spring chases.
     */
    private static final float[] targetX = {0f, 0f}, targetY = {0f, 0f};
    /**
     * swayX/swayY are the current spring offsets used in the first-person transforms, and
     * velX/velY are their per-update velocities.
     */
    private static final float[] swayX = {0f, 0f}, swayY = {0f, 0f};
    private static final float[] velX = {0f, 0f}, velY = {0f, 0f};
    /**
     * NaN means there is no previous sample yet. The next updateSway call for that slot only
     * records the angles, so the first frame produces no jump. resetSway puts NaN back.
     */
    private static final float[] lastYaw = {Float.NaN, Float.NaN}, lastPitch = {Float.NaN, Float.NaN};

    /**
     * Spring tuning for updateSway. A 10 degree yaw change adds -1.5 to the target, and the target
     * keeps 90% per update. The spring step from rest is velX = -0.12 * (0 - (-1.5)) = -0.18, so
     * swayX becomes -0.18. Both target and sway are clamped to ±10.
     */
    private static final float INPUT_SCALE = 0.15f;
    private static final float TARGET_DECAY = 0.9f;
    private static final float STIFFNESS = 0.12f;
    private static final float DAMPING = 0.5f;
    private static final float MAX_SWAY = 10.0f;

    /**
     * Breathing bob. BREATH_AMP is the peak pitch in degrees at hip fire before breathFactor, and
     * BREATH_FREQ scales the time value derived from animTick.
     */
    private static final float BREATH_FREQ = 0.22f;
    private static final float BREATH_AMP = 1.5f;

    /**
     * Multipliers reached at full aim. Sway and movement effects drop to 5% and breathing to 2.5%
     * of their hip-fire size.
     */
    private static final float ADS_SWAY_MULT = 0.05f;
    private static final float ADS_BREATH_MULT = 0.025f;

    /**
     * Low-pass smoothed walking intensity in 0..1. It moves 8% of the way toward the target on
     * each render call, so its response speed depends on frame rate.
     */
    private static float walkSmooth = 0f;
    private static final float WALK_SMOOTH = 0.08f;
    /**
     * WALK_FREQ converts walk distance into bob phase. WALK_AMP_Y and WALK_AMP_X are the peak
     * vertical and sideways bob before the scale factors.
     */
    private static final float WALK_FREQ = 3.2f;
    private static final float WALK_AMP_Y = 4.0f;
    private static final float WALK_AMP_X = 0.8f;

    /**
     * Smoothed sideways speed in -1..1, driving a roll of up to STRAFE_TILT degrees and a shift of
     * STRAFE_TRANS.
     */
    private static float strafeSmooth = 0f;
    private static final float STRAFE_SMOOTH = 0.1f;
    private static final float STRAFE_TILT = 4.0f;
    private static final float STRAFE_TRANS = 0.012f;

    /**
     * Smoothed forward speed in -1..1, driving a pitch of up to FORWARD_TILT degrees and a pull of
     * FORWARD_TRANS along Z.
     */
    private static float forwardSmooth = 0f;
    private static final float FORWARD_SMOOTH = 0.08f;
    private static final float FORWARD_TILT = 2.0f;
    private static final float FORWARD_TRANS = 0.008f;

    /**
     * Sprint blend value. The bob multiplier is 1 + sprintSmooth * (SPRINT_BOB_MULT - 1), so at 0
     * the bob is unchanged and at 1 it is multiplied by SPRINT_BOB_MULT. The lowering and tilts
     * are scaled by the same value.
     */
    private static float sprintSmooth = 0f;
    private static final float SPRINT_SMOOTH = 0f;
    private static final float SPRINT_LOWER_Y = -0f;
    private static final float SPRINT_TILT_X = 0f;
    private static final float SPRINT_TILT_Z = 0f;
    private static final float SPRINT_BOB_MULT = 0f;

    /**
     * Offset applied only inside the inner push that draws the gun and overlays, so the arm model
     * does not receive it.
     */
    private static final float GUN_OFFSET_X = 0f;
    private static final float GUN_OFFSET_Y = 0f;
    private static final float GUN_OFFSET_Z = 0f;

    /**
     * Icon placement values bundled into ICON_XFORM. The GUI branch applies its own translation
     * and uses only the ICON_ROT_* values directly.
     */
    private static final float ICON_POS_X   = 1.2f;
    private static final float ICON_POS_Y   = -0.55f;
    private static final float ICON_POS_Z   = 0f;
    private static final float ICON_ROT_X   = -92f;
    private static final float ICON_ROT_Y   = -90f;
    private static final float ICON_ROT_Z   = 90f;
    private static final float ICON_SCALE   = 0.7f;
    private static final float[] ICON_XFORM = { ICON_POS_X, ICON_POS_Y, ICON_POS_Z, ICON_ROT_X, ICON_ROT_Y, ICON_ROT_Z, ICON_SCALE };
    /**
     * Returns the same shared array for every stack, so a caller that modifies it changes it for
     * all later calls.
     */
    private static float[] iconXform(ItemStack stack) { return ICON_XFORM; }

    /**
     * Placement for contexts other than first person, GUI and third person. The third-person
     * branch reuses only the rotations and scale, with its own translation.
     */
    private static final float GROUND_POS_X   = -1.4f;
    private static final float GROUND_POS_Y   =  0.2f;
    private static final float GROUND_POS_Z   =  1.5f;
    private static final float GROUND_ROT_Y   =  0f;
    private static final float GROUND_ROT_X   =  90f;
    private static final float GROUND_ROT_Z   = -90f;
    private static final float GROUND_SCALE   =  1.0f;

    private static final float TO_RAD = (float) Math.PI / 180f;

    /**
     * Arm renderers per faction, created lazily by ensureArmRenderers and picked by
     * getArmRenderer.
     */
    private static GeoItemRenderer<AK74ArmAnimatable> BEAR_ARM;
    private static GeoItemRenderer<AK74ArmAnimatable> USEC_ARM;

    /**
     * Model whose bone pose the handguard renderers copy. It is non-null only while
     * renderAks74uHandguard is running. When it is null, the handguard models fall back to a fixed
     * gun-bone pose.
     */
    private static GeoModel<?> aks74uHandguardPoseSource;

    /**
     * Builds an arm renderer whose model resolves geometry and texture through FppArmAssets. The
     * animation resource switches to AKS74UItemModel.animation() whenever
     * AK74ItemModel.currentStack is set, and otherwise uses the anim argument.
     */
    private static GeoItemRenderer<AK74ArmAnimatable> makeArmRenderer(
            ResourceLocation geo, ResourceLocation tex, ResourceLocation anim) {
        return new GeoItemRenderer<AK74ArmAnimatable>(
                new GeoModel<AK74ArmAnimatable>() {
                    @Override public ResourceLocation getModelResource(AK74ArmAnimatable a)  { return FppArmAssets.geo(geo); }
                    @Override public ResourceLocation getTextureResource(AK74ArmAnimatable a){ return FppArmAssets.texture(tex); }
                    @Override public ResourceLocation getAnimationResource(AK74ArmAnimatable a)   { return AK74ItemModel.currentStack != null ? AKS74UItemModel.animation() : anim; }
                }
        ) {
            // The incoming stack is ignored. One arm stack, created on first render and reused
            // afterwards, is always passed to GeckoLib, so the arm animation state stays tied to
            // that single stack.
            private ItemStack armStack;
            @Override
            public void renderByItem(ItemStack stack, ItemDisplayContext ctx,
                                     PoseStack ps, MultiBufferSource buf, int light, int overlay) {
                if (armStack == null) armStack = new ItemStack(ModItems.AK74_ARM_ANIM.get());
                super.renderByItem(armStack, ctx, ps, buf, light, overlay);
            }
        };
    }

    private static final ResourceLocation AKS74U_HANDGUARD_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/aks74u_wooden_handguard.png");
    private static final ResourceLocation AKS74U_B11_HANDGUARD_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/b11.png");
    /**
     * Renders the wooden handguard as its own GeckoLib model, using the same animation file as the
     * AKS-74U so that shared bone names line up.
     */
    private static final GeoItemRenderer<AKS74UWoodenHandguardItem> AKS74U_HANDGUARD_RENDERER =
            new GeoItemRenderer<>(
                    new GeoModel<AKS74UWoodenHandguardItem>() {
                        @Override public ResourceLocation getModelResource(AKS74UWoodenHandguardItem animatable) {
                            return ResourceLocation.fromNamespaceAndPath("syvilor",
                                    "geo/weapon/gun/handguard/aks74u_wooden_handguard.geo.json");
                        }
                        @Override public ResourceLocation getTextureResource(AKS74UWoodenHandguardItem animatable) {
                            return AKS74U_HANDGUARD_TEXTURE;
                        }
                        @Override public ResourceLocation getAnimationResource(AKS74UWoodenHandguardItem animatable) {
                            return AKS74UItemModel.animation();
                        }
                        @Override public void setCustomAnimations(AKS74UWoodenHandguardItem animatable, long instanceId,
                                                                  AnimationState<AKS74UWoodenHandguardItem> animationState) {
                            // The Waist, Body, Right Arm and gun bones are copied from the gun
                            // model being drawn, so the handguard follows its current animated
                            // pose. copyBonePose skips any bone missing from either model.
                            if (aks74uHandguardPoseSource != null) {
                                copyBonePose(aks74uHandguardPoseSource, this, "Waist");
                                copyBonePose(aks74uHandguardPoseSource, this, "Body");
                                copyBonePose(aks74uHandguardPoseSource, this, "Right Arm");
                                copyBonePose(aks74uHandguardPoseSource, this, "gun");
                            } else {
                                // Without a pose source, the gun bone gets a fixed rotation,
                                // position and scale when the GUI or holster flag is set.
                                // Otherwise only its scale is set and its animated position is
                                // kept.
                                getBone("gun").ifPresent(b -> {
                                    if (AK74ItemModel.isGuiRender || AK74ItemModel.isHolsterRender) {
                                        b.setRotX(1.9198622f); b.setRotY(0f); b.setRotZ(0f);
                                        b.setPosX(-6f); b.setPosY(12f); b.setPosZ(1f);
                                        b.setScaleX(0.09f); b.setScaleY(0.08f); b.setScaleZ(0.05f);
                                    } else {
                                        b.setScaleX(0.12f);
                                        b.setScaleY(0.12f);
                                        b.setScaleZ(0.09f);
                                    }
                                });
                            }
                        }
                    }
            );
    /**
     * Renders the B11 handguard in the same way as the wooden one, but also shows or hides the
     * foregrip bone.
     */
    private static final GeoItemRenderer<AKS74UB11HandguardItem> AKS74U_B11_HANDGUARD_RENDERER =
            new GeoItemRenderer<>(
                    new GeoModel<AKS74UB11HandguardItem>() {
                        @Override public ResourceLocation getModelResource(AKS74UB11HandguardItem animatable) {
                            return ResourceLocation.fromNamespaceAndPath("syvilor",
                                    "geo/weapon/gun/handguard/b11.geo.json");
                        }
                        @Override public ResourceLocation getTextureResource(AKS74UB11HandguardItem animatable) {
                            return AKS74U_B11_HANDGUARD_TEXTURE;
                        }
                        @Override public ResourceLocation getAnimationResource(AKS74UB11HandguardItem animatable) {
                            return AKS74UItemModel.animation();
                        }
                        @Override public void setCustomAnimations(AKS74UB11HandguardItem animatable, long instanceId,
                                                                  AnimationState<AKS74UB11HandguardItem> animationState) {
                            // Show the KAC VFG bone only when the foregrip is fitted.
                            boolean vfg = AK74ItemModel.currentStack != null
                                    && KACVerticalForegripItem.isFittedTo(AK74ItemModel.currentStack);
                            getBone("kacvfg").ifPresent(b -> b.setHidden(!vfg));
                            // Same pose copying and fallback as the wooden handguard, applied
                            // after the foregrip visibility is set.
                            if (aks74uHandguardPoseSource != null) {
                                copyBonePose(aks74uHandguardPoseSource, this, "Waist");
                                copyBonePose(aks74uHandguardPoseSource, this, "Body");
                                copyBonePose(aks74uHandguardPoseSource, this, "Right Arm");
                                copyBonePose(aks74uHandguardPoseSource, this, "gun");
                            } else {
                                getBone("gun").ifPresent(b -> {
                                    if (AK74ItemModel.isGuiRender || AK74ItemModel.isHolsterRender) {
                                        b.setRotX(1.9198622f); b.setRotY(0f); b.setRotZ(0f);
                                        b.setPosX(-6f); b.setPosY(12f); b.setPosZ(1f);
                                        b.setScaleX(0.09f); b.setScaleY(0.08f); b.setScaleZ(0.05f);
                                    } else {
                                        b.setScaleX(0.12f);
                                        b.setScaleY(0.12f);
                                        b.setScaleZ(0.09f);
                                    }
                                });
                            }
                        }
                    }
            );
    private static final ResourceLocation BEAR_ARM_GEO   = ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/bear/bearstandard.geo.json");
    private static final ResourceLocation BEAR_ARM_TEXTURE = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/bear/bearstandard.png");
    private static final ResourceLocation USEC_ARM_GEO   = ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/usec/usecstandard.geo.json");
    private static final ResourceLocation USEC_ARM_TEXTURE = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/usec/usecstandard.png");

    /**
     * Both arm renderers are created together, so checking BEAR_ARM alone tells whether the pair
     * exists. Both receive AKS74UItemModel.animation() as their fallback animation.
     */
    private static void ensureArmRenderers() {
        if (BEAR_ARM != null) return;
        BEAR_ARM = makeArmRenderer(BEAR_ARM_GEO, BEAR_ARM_TEXTURE, AKS74UItemModel.animation());
        USEC_ARM = makeArmRenderer(USEC_ARM_GEO, USEC_ARM_TEXTURE, AKS74UItemModel.animation());
    }

    public AKS74UItemRenderer() {
        super(new AKS74UItemModel());
    }

    /**
     * Generic AK icon renderer. It draws a fixed icon stack in place of the real one and
     * retextures magazine bones exactly as the main renderer does.
     */
    private static final GeoItemRenderer<AK74IconAnimatable> ICON_RENDERER =
            new GeoItemRenderer<AK74IconAnimatable>(new AK74IconModel()) {
                private ItemStack iconStack;
                @Override
                public void renderByItem(ItemStack stack, ItemDisplayContext ctx,
                                         PoseStack ps, MultiBufferSource buf, int light, int overlay) {
                    // Created on first use and then reused, so GeckoLib always sees the same stack
                    // for this icon model.
                    if (iconStack == null) iconStack = new ItemStack(ModItems.AKS74U_ICON_ANIM.get());
                    super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
                }

                @Override
                public void renderRecursively(PoseStack poseStack, AK74IconAnimatable animatable, GeoBone bone,
                                              RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                              boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
                    // A non-null texture here means this bone is a magazine bone of an AK-family
                    // stack. The render type and vertex buffer are swapped so the bone is drawn
                    // with that texture instead of the model's own.
                    ResourceLocation texture = magazineBoneTextureOverride(bone);
                    if (texture != null) {
                        renderType = RenderType.entityCutoutNoCull(texture);
                        buffer = bufferSource.getBuffer(renderType);
                    }
                    super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                            isReRender, partialTick, packedLight, packedOverlay, colour);
                }
            };

    /**
     * AKS-74U icon renderer. Chosen in icon contexts when the item is an AKS74UItem, and its model
     * is used for bone toggling when the stack is the AKS_74U item.
     */
    private static final GeoItemRenderer<AK74IconAnimatable> AKS74U_ICON_RENDERER =
            new GeoItemRenderer<AK74IconAnimatable>(new AKS74UIconModel()) {
                private ItemStack iconStack;
                @Override
                public void renderByItem(ItemStack stack, ItemDisplayContext ctx,
                                         PoseStack ps, MultiBufferSource buf, int light, int overlay) {
                    if (iconStack == null) iconStack = new ItemStack(ModItems.AKS74U_ICON_ANIM.get());
                    super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
                }

                @Override
                public void renderRecursively(PoseStack poseStack, AK74IconAnimatable animatable, GeoBone bone,
                                              RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                              boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
                    ResourceLocation texture = magazineBoneTextureOverride(bone);
                    if (texture != null) {
                        renderType = RenderType.entityCutoutNoCull(texture);
                        buffer = bufferSource.getBuffer(renderType);
                    }
                    super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                            isReRender, partialTick, packedLight, packedOverlay, colour);
                }
            };

    /**
     * AK-74M icon renderer, chosen in icon contexts for AK74MItem stacks.
     */
    private static final GeoItemRenderer<AK74IconAnimatable> AK74M_ICON_RENDERER =
            new GeoItemRenderer<AK74IconAnimatable>(new AK74MIconModel()) {
                private ItemStack iconStack;
                @Override
                public void renderByItem(ItemStack stack, ItemDisplayContext ctx,
                                         PoseStack ps, MultiBufferSource buf, int light, int overlay) {
                    if (iconStack == null) iconStack = new ItemStack(ModItems.AKS74U_ICON_ANIM.get());
                    super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
                }

                @Override
                public void renderRecursively(PoseStack poseStack, AK74IconAnimatable animatable, GeoBone bone,
                                              RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                              boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
                    ResourceLocation texture = magazineBoneTextureOverride(bone);
                    if (texture != null) {
                        renderType = RenderType.entityCutoutNoCull(texture);
                        buffer = bufferSource.getBuffer(renderType);
                    }
                    super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                            isReRender, partialTick, packedLight, packedOverlay, colour);
                }
            };

    /**
     * Returns null when no character data is loaded, in which case no arm is drawn. A BEAR side
     * gets the BEAR arm, and every other side gets the USEC arm.
     */
    private static GeoItemRenderer<AK74ArmAnimatable> getArmRenderer() {
        CharacterData ch = ClientPlayerData.getCharacter();
        if (ch == null) return null;
        ensureArmRenderers();
        return ch.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    /**
     * Renders one stack. First person builds the full motion stack and returns early. Every other
     * context positions the model, prepares bone visibility, and renders either an icon or the
     * live model plus the handguard and overlays.
     */
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {

        // Set before anything is drawn, because the models, the arm animation choice, the
        // handguards and the magazine retexturing all read it during this call.
        AK74ItemModel.currentStack = stack;
        // Matched by a pop at the end of both the first-person return path and the shared tail, so
        // the caller's pose stack is left unchanged.
        poseStack.pushPose();

        if (context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            // Partial tick used to interpolate between the previous and current tick values, for
            // smooth motion between game ticks.
            float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
            // ads runs from 0 at hip to 1 when fully aimed.
            float ads = Mth.lerp(partial, ClientFirearmHandler.adsSmoothPrev, ClientFirearmHandler.adsSmooth);
            // Together the two translations give (-0.5, -2.3, -0.2) at hip and (-0.845 + 0.14,
            // 0.035 - 2.2, -0.18) = (-0.705, -2.165, -0.18) when fully aimed, blending linearly in
            // between.
            poseStack.translate(
                    Mth.lerp(ads, 0f, -0.845f),
                    Mth.lerp(ads, 0f, 0.035f),
                    Mth.lerp(ads, 0f, -0.18f)
            );
            poseStack.translate(
                    Mth.lerp(ads, -0.5f, 0.14f),
                    Mth.lerp(ads, -2.3f, -2.2f),
                    Mth.lerp(ads, -0.2f, -0.0f)
            );
            poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(ads, 0f, 0f)));
            poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(ads, -0f, -0f)));
            poseStack.scale(1f, 1f, 1f);

            // adsFactor scales sway and movement effects: 1 at hip, 0.525 at half aim, 0.05 fully
            // aimed. It is then multiplied by the per-stack sway scale. breathFactor blends from 1
            // to 0.025 the same way.
            float adsFactor = Mth.lerp(ads, 1f, ADS_SWAY_MULT);
            adsFactor *= ClientFirearmHandler.swayScale(stack);
            float breathFactor = Mth.lerp(ads, 1f, ADS_BREATH_MULT);

            // Selects which slot's sway arrays this frame reads and updates.
            int slotIdx = getActiveSlotIndex();

            Minecraft mc = Minecraft.getInstance();
            // All view- and movement-driven motion needs the player. Without one, only the
            // retract, recoil and landing effects below apply.
            if (mc.player != null) {
                // Called once per rendered frame rather than per tick, so how fast the spring
                // settles depends on frame rate.
                updateSway(slotIdx, mc.player.getYRot(), mc.player.getXRot());
                // Each sway unit gives 0.003 of translation. At hip with swayX = 10 this is 0.03
                // of shift, 4 degrees of roll and 10 degrees of yaw.
                poseStack.translate(swayX[slotIdx] * 0.003f * adsFactor, swayY[slotIdx] * 0.003f * adsFactor, 0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(swayX[slotIdx] * 0.4f * adsFactor));
                poseStack.mulPose(Axis.YP.rotationDegrees(swayX[slotIdx] * 1.0f * adsFactor));
                poseStack.mulPose(Axis.XP.rotationDegrees(swayY[slotIdx] * 1.0f * adsFactor));

                // Projects world velocity onto the player's facing. forward is the component along
                // the look direction on the horizontal plane, and strafe is the component
                // perpendicular to it.
                float yawRad = (float) Math.toRadians(mc.player.getYRot());
                Vec3 vel = mc.player.getDeltaMovement();
                float strafe  = (float)( vel.x * Math.cos(yawRad) + vel.z * Math.sin(yawRad));
                float forward = (float)(-vel.x * Math.sin(yawRad) + vel.z * Math.cos(yawRad));

                // The speeds are multiplied by 8 and clamped, so 0.125 blocks per tick or more
                // saturates at ±1. Each frame then moves 10% (strafe) or 8% (forward) of the way
                // toward that value.
                strafeSmooth  = Mth.lerp(STRAFE_SMOOTH,  strafeSmooth,  Mth.clamp(strafe  * 8f, -1f, 1f));
                forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth, Mth.clamp(forward * 8f, -1f, 1f));

                // At hip with strafeSmooth = 1, the gun shifts 0.012 sideways and rolls -4
                // degrees. Forward motion pulls it back along Z and pitches it down.
                poseStack.translate(strafeSmooth * STRAFE_TRANS * adsFactor, 0f, -forwardSmooth * FORWARD_TRANS * adsFactor);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth  * STRAFE_TILT  * adsFactor));
                poseStack.mulPose(Axis.XP.rotationDegrees( forwardSmooth * FORWARD_TILT * adsFactor));

                boolean sprinting = mc.player.isSprinting();
                float sprintTarget = sprinting ? 1f : 0f;
                // Eases sprintSmooth toward 1 while sprinting and toward 0 otherwise, at the
                // SPRINT_SMOOTH rate.
                sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth, sprintTarget);

                // Walk distance gained this tick, times 20 and clamped, so a gain of 0.05 or more
                // counts as full walking intensity.
                float walkDelta = Math.abs(mc.player.walkDist - mc.player.walkDistO);
                float walkTarget = Mth.clamp(walkDelta * 20f, 0f, 1f);
                walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth, walkTarget);
                float sprintBobMult = 1f + sprintSmooth * (SPRINT_BOB_MULT - 1f);
                // The phase comes from interpolated walk distance, so the bob follows distance
                // walked rather than time and stops when the player stands still. The sideways
                // component runs at 1.5 times the vertical frequency.
                float interpWalkDist = Mth.lerp(partial, mc.player.walkDistO, mc.player.walkDist);
                float phase = interpWalkDist * WALK_FREQ;
                float wY = (float) Math.sin(phase) * WALK_AMP_Y * walkSmooth * sprintBobMult * adsFactor;
                float wX = (float) Math.sin(phase * 1.5f) * WALK_AMP_X * walkSmooth * sprintBobMult * adsFactor;
                // wX is used both as a small translation (times 0.03) and directly as roll in
                // degrees.
                poseStack.translate(wX * 0.03f, wY * 0.01f, 0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(wX));

                // Sprint lowering and tilt, scaled by sprintSmooth.
                poseStack.translate(0f, sprintSmooth * SPRINT_LOWER_Y, 0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(sprintSmooth * SPRINT_TILT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(sprintSmooth * SPRINT_TILT_Z));

                // Breathing time comes from AK74ItemModel.animTick divided by 20. The sideways
                // component runs at 0.62 times the frequency, with a 1.1 phase shift and 30% of
                // the amplitude, so the two axes drift out of step.
                float t = AK74ItemModel.animTick / 20f;
                float bY = (float) Math.sin(t * BREATH_FREQ * 6.2831855f) * BREATH_AMP * breathFactor;
                float bX = (float) Math.sin(t * BREATH_FREQ * 6.2831855f * 0.62f + 1.1f) * BREATH_AMP * 0.3f * breathFactor;
                poseStack.translate(bX * 0.008f, bY * 0.008f, 0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(bY));
                poseStack.mulPose(Axis.ZP.rotationDegrees(bX));

                // Lean at 1 shifts the gun -0.05 in X and +0.012 in Y and rolls it -1.5 degrees.
                // Values within 0.001 of zero are skipped.
                float lean = LeanClientData.getRenderSmooth(partial);
                if (Math.abs(lean) > 0.001f) {
                    poseStack.translate(-lean * 0.05f, lean * 0.012f, 0f);
                    poseStack.mulPose(Axis.ZP.rotationDegrees(-lean * 1.5f));
                }
            }

            // Applied even without a player. At retract 1 the gun drops 0.08, moves back 0.35 and
            // pitches -90 degrees.
            float retract = Mth.lerp(partial, ClientFirearmHandler.wallRetractPrev, ClientFirearmHandler.wallRetract);
            if (retract > 0.001f) {
                poseStack.translate(0f, -retract * 0.08f, retract * 0.35f);
                poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90f));
            }

            // Recoil applies only when either kick exceeds 0.1. The Z push is reduced by
            // adsFactor, but the yaw and pitch rotations are applied at full size.
            float hk = ClientFirearmHandler.modelHKick;
            float vk = ClientFirearmHandler.modelVPitch;
            if (Math.abs(hk) > 0.1f || Math.abs(vk) > 0.1f) {
                poseStack.translate(0f, 0f, vk * 0.10f * adsFactor);
                poseStack.mulPose(Axis.YP.rotationDegrees(hk * 1.0f));
                poseStack.mulPose(Axis.XP.rotationDegrees(vk * 2.0f));
            }

            // Jump and land sway at 1 lifts the gun 0.008, moves it 0.004 along Z and pitches it
            // 1.2 degrees.
            float jls = ClientFirearmHandler.jumpLandSway;
            if (Math.abs(jls) > 0.001f) {
                poseStack.translate(0f, jls * 0.008f, jls * 0.004f);
                poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
            }

            float lr = ClientFirearmHandler.landingRoll;
            if (Math.abs(lr) > 0.001f) {
                poseStack.mulPose(Axis.ZP.rotationDegrees(lr * 0.6f));
            }

            // Fall sway mixes sines of different frequencies and phases driven by ClientAnimClock
            // plus the partial tick. Each axis wobbles on its own, with peak size proportional to
            // fs.
            float fs = ClientFirearmHandler.fallSway;
            if (Math.abs(fs) > 0.001f) {
                double ft = (ClientAnimClock.tick + partial) * 0.08;
                float fx = (float) Math.sin(ft * 2.3 + 0.7) * fs * 0.03f;
                float fy = (float) Math.sin(ft * 1.9 + 1.1) * fs * 0.02f;
                poseStack.translate(fx, fy, (float) Math.sin(ft * 3.1 + 2.3) * fs * 0.015f);
                poseStack.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(ft * 2.5) * fs * 0.15f));
            }

            // The inner push keeps the gun offset and consumable scale off the arm, which is drawn
            // afterwards from the outer pose.
            poseStack.pushPose();
            poseStack.translate(GUN_OFFSET_X, GUN_OFFSET_Y, GUN_OFFSET_Z);
            FirearmRenderVisibility.applyConsumableScale(poseStack);

            // Set only while the gun and its attachments draw, so renderCubesOfBone records the
            // muzzle only in this pass. Handguard and overlays take the live model as their pose
            // source.
            AK74ItemModel.isFppRender = true;
            super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        renderAks74uHandguard(stack, context, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
        DustCoverOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
            AK74MuzzleBrakeOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
        AKS74UMuzzleBrakeOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
            AK74ItemRenderer.render6L31Mag(stack, context, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
            AK74ItemModel.isFppRender = false;
            poseStack.popPose();

            // The arm draws after the gun's inner pose is popped, so it shares the sway and recoil
            // transforms but not the gun offset.
            GeoItemRenderer<AK74ArmAnimatable> arm = getArmRenderer();
            if (arm != null) {
                poseStack.pushPose();
                arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
                poseStack.popPose();
            }

            // The early return skips the shared tail below. This path leaves currentStack set
            // rather than clearing it.
            poseStack.popPose();
            return;

        } else if (context == ItemDisplayContext.GUI) {
            // The GUI flag lets the handguard models use their fixed icon pose. After the fixed
            // translation, the ICON_ROT constants are applied in Z, X, Z order.
            AK74ItemModel.isGuiRender = true;
            iconXform(stack);
            poseStack.translate(1.0, -1.4f, 0.0);
            poseStack.mulPose(Axis.ZP.rotationDegrees(ICON_ROT_X));
            poseStack.mulPose(Axis.XP.rotationDegrees(ICON_ROT_Y));
            poseStack.mulPose(Axis.ZP.rotationDegrees(ICON_ROT_Z));
            poseStack.scale(1f, 1f, 1f);
            /* true GUI render — fall through to the icon model below */
        } else if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            // The held flag is set for both third-person hands and cleared in the shared tail.
            AK74ItemModel.isHeldRender = true;
            poseStack.translate(0.6f, 0.7f, 0.9f);
            poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
            poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
            poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
            poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
        } else {
            // Ground, fixed and every other remaining context also set the GUI flag, so dependent
            // models treat them like the inventory icon.
            AK74ItemModel.isGuiRender = true;
            poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
            poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
            poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
            poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
            poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
        }

        // True for every context except the two third-person hands. First person has already
        // returned, so ground and fixed displays also draw icon models.
        boolean isIconContext = context == ItemDisplayContext.GUI
                || (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
        // Stays the live model for stacks that are not firearms, so the handguard and overlays
        // still get a pose source.
        GeoModel<?> iconOrLiveModel = getGeoModel();
        if (stack.getItem() instanceof FirearmItem gun) {
            // The magazine is hidden only when none is loaded and MagazineVisualState does not
            // still show one attached.
            boolean magHidden = !gun.hasMagazineLoaded(stack)
                    && !MagazineVisualState.magStillAttached(stack);
            // In icon contexts the AKS_74U item uses the AKS-74U icon model, AK74MItem uses the
            // AK-74M icon model, and anything else uses the generic icon model. Other contexts use
            // this renderer's live model.
            iconOrLiveModel = isIconContext
                    ? (stack.is(ModItems.AKS_74U.get())
                    ? AKS74U_ICON_RENDERER.getGeoModel()
                    : stack.getItem() instanceof AK74MItem
                    ? AK74M_ICON_RENDERER.getGeoModel()
                    : ICON_RENDERER.getGeoModel())
                    : getGeoModel();
            // Bone visibility is set on the chosen model before it renders. With the AK74_MAG_30
            // item loaded, 6l20 shows. With another magazine, 6l23 shows. With a 6L31 magazine
            // both are hidden, since render6L31Mag draws that one.
            iconOrLiveModel.getBone("mag").ifPresent(b -> b.setHidden(magHidden));
            boolean loaded6l20 = !magHidden && gun.getLoadedMagazineItem(stack) == ModItems.AK74_MAG_30.get();
            boolean loaded6l31 = !magHidden && AK74ItemRenderer.has6L31Mag(stack);
            iconOrLiveModel.getBone("6l20").ifPresent(b -> b.setHidden(magHidden || !loaded6l20 || loaded6l31));
            iconOrLiveModel.getBone("6l23").ifPresent(b -> b.setHidden(magHidden || loaded6l20 || loaded6l31));
            // Hides the aks74ugtu bone whenever a wooden or B11 handguard is installed, letting
            // the separately rendered handguard replace it.
            iconOrLiveModel.getBone("aks74ugtu").ifPresent(b -> b.setHidden(hasAks74uWoodenHandguard(stack)));
        }
        if (isIconContext && stack.getItem() instanceof AKS74UItem) {
            AKS74U_ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        } else if (isIconContext && stack.getItem() instanceof AK74MItem) {
            AK74M_ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        } else if (isIconContext) {
            ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        } else {
            super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        }
        // Attachments receive the same model that was just posed, so they follow the icon or live
        // bone positions.
        renderAks74uHandguard(stack, context, poseStack, bufferSource, packedLight, packedOverlay, iconOrLiveModel);
        AK74ItemRenderer.render6L31Mag(stack, context, poseStack, bufferSource, packedLight, packedOverlay, iconOrLiveModel);
        DustCoverOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay, iconOrLiveModel);
        AK74MuzzleBrakeOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay, iconOrLiveModel);
        AKS74UMuzzleBrakeOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay, iconOrLiveModel);
        // Clears the per-render flags so later renders of other items do not see this stack.
        // isFppRender is managed only by the first-person path.
        AK74ItemModel.isGuiRender = false;
        AK74ItemModel.isHeldRender = false;
        AK74ItemModel.currentStack = null;
        poseStack.popPose();
    }

    /**
     * Muzzle world position and direction, captured while the first-person gun draws. They are
     * volatile so readers on other threads see the latest references. lastMuzzleTick is the
     * ClientAnimClock tick of the capture and stays -1 until the first one.
     */
    public static volatile Vec3 lastMuzzlePos = null;
    public static volatile Vec3 lastMuzzleDir = null;
    public static volatile long lastMuzzleTick = -1L;

    @Override
    public void renderRecursively(PoseStack poseStack, AK74Item animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Same magazine-bone retexturing as the icon renderers, applied to the live model.
        ResourceLocation texture = magazineBoneTextureOverride(bone);
        if (texture != null) {
            renderType = RenderType.entityCutoutNoCull(texture);
            buffer = bufferSource.getBuffer(renderType);
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, colour);
    }

    /**
     * Returns null when no stack is being rendered, when the stack is not AK-family, or for any
     * bone other than 6l20 or 6l23.
     */
    private static ResourceLocation magazineBoneTextureOverride(GeoBone bone) {
        ItemStack stack = AK74ItemModel.currentStack;
        if (stack == null || !isAK74Family(stack)) return null;
        if ("6l20".equals(bone.getName())) return AK_6L20_TEXTURE;
        if ("6l23".equals(bone.getName())) return AK_6L23_TEXTURE;
        return null;
    }

    /**
     * True for the AK74 item, any AK74MItem and the AKS_74U item.
     */
    private static boolean isAK74Family(ItemStack stack) {
        return stack.is(ModItems.AK74.get())
                || stack.getItem() instanceof AK74MItem
                || stack.is(ModItems.AKS_74U.get());
    }

    /**
     * True for either the wooden or the B11 handguard, because getAks74uHandguardStack accepts
     * both.
     */
    private static boolean hasAks74uWoodenHandguard(ItemStack stack) {
        return !getAks74uHandguardStack(stack).isEmpty();
    }

    /**
     * Reads the firearm's "handguard" mod slot. Only AKS_74U stacks carrying a wooden or B11
     * handguard return that stack, and everything else returns EMPTY.
     */
    private static ItemStack getAks74uHandguardStack(ItemStack stack) {
        if (!stack.is(ModItems.AKS_74U.get())) return ItemStack.EMPTY;
        if (stack.getItem() instanceof FirearmItem gun) {
            ItemStack handguard = gun.getInstalledModStack(stack, "handguard");
            return handguard.is(ModItems.AKS74U_WOODEN_HANDGUARD.get())
                    || handguard.is(ModItems.AKS74U_B11_HANDGUARD.get())
                    ? handguard : ItemStack.EMPTY;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Sets the pose source only for the duration of one handguard render and then clears it.
     * Handguard renders elsewhere therefore use the fixed fallback pose. B11 picks its own
     * renderer, and any other accepted handguard uses the wooden one.
     */
    private static void renderAks74uHandguard(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                                              MultiBufferSource bufferSource, int packedLight, int packedOverlay,
                                              GeoModel<?> poseSource) {
        ItemStack handguard = getAks74uHandguardStack(stack);
        if (handguard.isEmpty()) return;
        aks74uHandguardPoseSource = poseSource;
        if (handguard.is(ModItems.AKS74U_B11_HANDGUARD.get())) {
            AKS74U_B11_HANDGUARD_RENDERER.renderByItem(handguard, context, poseStack, bufferSource, packedLight, packedOverlay);
        } else {
            AKS74U_HANDGUARD_RENDERER.renderByItem(handguard, context, poseStack, bufferSource, packedLight, packedOverlay);
        }
        aks74uHandguardPoseSource = null;
    }

    /**
     * Copies rotation, position and scale for one bone name. If either model lacks the bone,
     * nothing changes.
     */
    private static void copyBonePose(GeoModel<?> sourceModel, GeoModel<?> targetModel, String boneName) {
        Optional<GeoBone> source = sourceModel.getBone(boneName);
        Optional<GeoBone> target = targetModel.getBone(boneName);
        if (source.isEmpty() || target.isEmpty()) return;

        GeoBone from = source.get();
        GeoBone to = target.get();
        to.setRotX(from.getRotX());
        to.setRotY(from.getRotY());
        to.setRotZ(from.getRotZ());
        to.setPosX(from.getPosX());
        to.setPosY(from.getPosY());
        to.setPosZ(from.getPosZ());
        to.setScaleX(from.getScaleX());
        to.setScaleY(from.getScaleY());
        to.setScaleZ(from.getScaleZ());
    }

    /**
     * After the bone's cubes draw, a visible centerbullet bone in the first-person pass has its
     * matrix converted to world space. The translation column, rotated by the camera rotation and
     * added to the camera position, gives the muzzle point. The -Z axis, transformed and rotated
     * the same way, gives the direction.
     */
    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer,
                                  int packedLight, int packedOverlay, int colour) {
        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        if ("centerbullet".equals(bone.getName()) && AK74ItemModel.isFppRender && !bone.isHidden()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.gameRenderer != null && mc.level != null) {
                Matrix4f m = poseStack.last().pose();
                Camera cam = mc.gameRenderer.getMainCamera();
                Vector3f off = new Vector3f(m.m30(), m.m31(), m.m32());
                cam.rotation().transform(off);
                Vector3f dir = new Vector3f(0f, 0f, -1f);
                m.transformDirection(dir);
                // A near-zero direction cannot be normalized, so the previous lastMuzzleDir is
                // kept while the position and tick still update.
                if (dir.lengthSquared() > 1e-6f) {
                    dir.normalize();
                    cam.rotation().transform(dir);
                    lastMuzzleDir = new Vec3(dir.x, dir.y, dir.z).normalize();
                }
                lastMuzzlePos = new Vec3(
                        cam.getPosition().x + off.x,
                        cam.getPosition().y + off.y,
                        cam.getPosition().z + off.z);
                lastMuzzleTick = ClientAnimClock.tick;
            }
        }
    }

    /**
     * Resets both slots and all movement smoothing. The NaN angles make the next updateSway call
     * reseed its angles instead of reacting to the turn since the last render.
     */
    public static void resetSway() {
        for (int i = 0; i < 2; i++) {
            swayX[i] = 0f; swayY[i] = 0f;
            velX[i] = 0f; velY[i] = 0f;
            targetX[i] = 0f; targetY[i] = 0f;
            lastYaw[i] = Float.NaN; lastPitch[i] = Float.NaN;
        }
        sprintSmooth = 0f; forwardSmooth = 0f; strafeSmooth = 0f; walkSmooth = 0f;
    }

    /** Resets sway and starts it from an offset pose for the draw motion. */
    public static void onDraw() {
        // After the reset, the first updateSway call only records angles, so the first frame shows
        // swayY = -20. The next call clamps it to -10, and the spring then eases it toward the
        // target.
        resetSway();
        for (int i = 0; i < 2; i++) {
            swayY[i] = -20.0f;
            swayX[i] = 3.0f;
        }
    }

    /**
     * Returns 0 when no character is loaded. Otherwise it returns 1 for the ON_BACK slot and 0 for
     * any other slot.
     */
    private static int getActiveSlotIndex() {
        CharacterData c = ClientPlayerData.getCharacter();
        if (c == null) return 0;
        return (c.getActiveWeaponSlot() == EquipmentSlotType.ON_BACK) ? 1 : 0;
    }

    /**
     * One spring step. The target moves opposite to the view change and decays, and the velocity
     * is pulled toward the target with damping. Both target and sway stay within ±MAX_SWAY.
     */
    private static void updateSway(int i, float yaw, float pitch) {
        if (Float.isNaN(lastYaw[i])) {
            lastYaw[i] = yaw; lastPitch[i] = pitch; return;
        }
        // Wrapping keeps a yaw change across the ±180 boundary small instead of a near-360 jump.
        // Pitch is compared unwrapped.
        float dy = Mth.wrapDegrees(yaw - lastYaw[i]);
        float dp = pitch - lastPitch[i];
        lastYaw[i] = yaw; lastPitch[i] = pitch;

        targetX[i] = Mth.clamp(targetX[i] * TARGET_DECAY - dy * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY[i] = Mth.clamp(targetY[i] * TARGET_DECAY - dp * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        velX[i] += -STIFFNESS * (swayX[i] - targetX[i]) - DAMPING * velX[i];
        velY[i] += -STIFFNESS * (swayY[i] - targetY[i]) - DAMPING * velY[i];
        swayX[i] = Mth.clamp(swayX[i] + velX[i], -MAX_SWAY, MAX_SWAY);
        swayY[i] = Mth.clamp(swayY[i] + velY[i], -MAX_SWAY, MAX_SWAY);
    }

    @Override
    protected void renderInGui(ItemDisplayContext transformType, PoseStack poseStack,
                               MultiBufferSource bufferSource, int packedLight, int packedOverlay,
                               float partialTick) {
        // Passes a partial tick of 0, so the GUI render does not interpolate between ticks.
        super.renderInGui(transformType, poseStack, bufferSource, packedLight, packedOverlay, 0f);
    }
}
