/*
 * Draws the VPO-101 item in every display context using the AKM model's static flags to tell the
 * model which kind of render is running. In first person it builds one pose from an ADS blend, a
 * per-slot camera spring sway, movement tilt and bob, breathing, lean, wall retraction, recoil and
 * jump/land motion. It then draws the weapon and, in that same pose, a faction-specific sleeve
 * model. GUI, ground and third-person contexts get fixed transforms instead, and all but
 * third-person hands draw through a separate icon renderer. While the first-person weapon is
 * drawn, the centerbullet bone's world position and direction are published in static fields.
 * resetSway and onDraw reinitialise the shared static sway state from outside.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import syvilor.client.model.weapon.vpo101.VPO101ItemModel;
import syvilor.items.firearm.AKMItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * VPO-101 item renderer.
 *
 * First-person viewmodel with idle sway, breathing, walk bob, strafe tilt,
 * sprint offset, ADS transform and recoil kick; fixed transforms for GUI,
 * ground and third-person contexts. Reuses the AKM arm models and animatables.
 */
public class VPO101ItemRenderer extends GeoItemRenderer<AKMItem> {

    // ── Sway ────────────────────────────────────────────────────────────────
    private static final float[] targetX = {0, 0};
    /**
     * Each sway array holds two entries indexed by getActiveSlotIndex, so the default slot and the
     * ON_BACK slot each keep their own spring state.
     */
    private static final float[] targetY = {0, 0};
    private static final float[] swayX = {0, 0};
    private static final float[] swayY = {0, 0};
    private static final float[] velX = {0, 0};
    private static final float[] velY = {0, 0};
    /**
     * NaN means no previous sample, so the next updateSway only records the angles instead of
     * treating the full current yaw as a turn.
     */
    private static final float[] lastYaw = {Float.NaN, Float.NaN};
    private static final float[] lastPitch = {Float.NaN, Float.NaN};

    /**
     * Spring tuning for updateSway. Each call the target decays by 10%, stiffness pulls the offset
     * toward the target, and damping removes half the velocity; targets and offsets are clamped to
     * ±10.
     */
    private static final float INPUT_SCALE = 0.15f;
    private static final float TARGET_DECAY = 0.9f;
    private static final float STIFFNESS = 0.12f;
    private static final float DAMPING = 0.5f;
    private static final float MAX_SWAY = 10f;

    // ── Breathing ───────────────────────────────────────────────────────────
    private static final float BREATH_FREQ = 0.22f;
    private static final float BREATH_AMP = 1.5f;
    /**
     * At full aim (ads = 1) sway and movement motion shrink to 5% and breathing to 2.5% of their
     * hip values.
     */
    private static final float ADS_SWAY_MULT = 0.05f;
    private static final float ADS_BREATH_MULT = 0.025f;

    // ── Walk bob ────────────────────────────────────────────────────────────
    private static float walkSmooth = 0f;
    /**
     * Walk bob: the bob factor moves 8% toward its goal per frame, and phase advances 3.2 radians
     * per unit of walk distance.
     */
    private static final float WALK_SMOOTH = 0.08f;
    private static final float WALK_FREQ = 3.2f;
    private static final float WALK_AMP_Y = 4.0f;
    private static final float WALK_AMP_X = 0.8f;

    // ── Strafe ──────────────────────────────────────────────────────────────
    private static float strafeSmooth = 0f;
    /**
     * Per-frame lerp factors and scales for the strafe and forward/back tilt driven by the
     * player's velocity.
     */
    private static final float STRAFE_SMOOTH = 0.1f;
    private static final float STRAFE_TILT = 4f;
    private static final float STRAFE_TRANS = 0.012f;

    private static float forwardSmooth = 0f;
    private static final float FORWARD_SMOOTH = 0.08f;
    private static final float FORWARD_TILT = 2f;
    private static final float FORWARD_TRANS = 0.008f;

    // ── Sprint offset ───────────────────────────────────────────────────────
    private static float sprintSmooth = 0f;
    private static final float SPRINT_SMOOTH = 0.0f;
    private static final float SPRINT_LOWER_Y = -0.0f;
    private static final float SPRINT_TILT_X = 0.0f;
    private static final float SPRINT_TILT_Z = 0.0f;
    private static final float SPRINT_BOB_MULT = 0.0f;

    // ── Gun position offset ─────────────────────────────────────────────────
    private static final float GUN_OFFSET_X = 0.0f;
    private static final float GUN_OFFSET_Y = +0.0f;
    private static final float GUN_OFFSET_Z = 0.0f;

    // ── Ground transform ────────────────────────────────────────────────────
    private static final float GROUND_POS_X = 0.4f;
    private static final float GROUND_POS_Y = 1.0f;
    private static final float GROUND_POS_Z = 0.5f;
    private static final float GROUND_ROT_Y = 0.0f;
    private static final float GROUND_ROT_X = 90.0f;
    private static final float GROUND_ROT_Z = -0.0f;
    private static final float GROUND_SCALE = 0.125f;

    // ── Uniform arm sleeves (FPP). Built lazily. ──
    private static software.bernie.geckolib.renderer.GeoItemRenderer<syvilor.client.model.weapon.akm.AKMArmAnimatable> BEAR_ARM;
    private static software.bernie.geckolib.renderer.GeoItemRenderer<syvilor.client.model.weapon.akm.AKMArmAnimatable> USEC_ARM;

    /**
     * Wraps an arm model in a renderer that ignores the stack passed in and always renders its own
     * lazily created AKM_ARM_ANIM stack, so the sleeves draw from the arm item rather than the
     * held weapon.
     */
    private static software.bernie.geckolib.renderer.GeoItemRenderer<syvilor.client.model.weapon.akm.AKMArmAnimatable>
            makeArmRenderer(syvilor.client.model.weapon.akm.AKMFppArmModel model) {
        return new software.bernie.geckolib.renderer.GeoItemRenderer<>(model) {
            private net.minecraft.world.item.ItemStack armStack;

            @Override
            public void renderByItem(net.minecraft.world.item.ItemStack stack,
                    net.minecraft.world.item.ItemDisplayContext ctx,
                    com.mojang.blaze3d.vertex.PoseStack ps,
                    net.minecraft.client.renderer.MultiBufferSource buf,
                    int light, int overlay) {
                // Created on first render; each wrapped renderer keeps its own stack.
                if (armStack == null)
                    armStack = new net.minecraft.world.item.ItemStack(
                            syvilor.items.ModItems.AKM_ARM_ANIM.get());
                super.renderByItem(armStack, ctx, ps, buf, light, overlay);
            }
        };
    }

    /**
     * Both faction renderers share the VPO-101 animation file and differ only in geometry and
     * texture.
     */
    private static void ensureArmRenderers() {
        // Checking BEAR_ARM alone is enough because this method assigns both fields together.
        if (BEAR_ARM != null)
            return;
        net.minecraft.resources.ResourceLocation animation = net.minecraft.resources.ResourceLocation
                .fromNamespaceAndPath("syvilor", "animations/weapon/vpo101.animation.json");
        BEAR_ARM = makeArmRenderer(new syvilor.client.model.weapon.akm.AKMFppArmModel(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("syvilor",
                        "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("syvilor",
                        "textures/model/uniform/bear/bearstandard.png"),
                animation));
        USEC_ARM = makeArmRenderer(new syvilor.client.model.weapon.akm.AKMFppArmModel(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("syvilor",
                        "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("syvilor",
                        "textures/model/uniform/usec/usecstandard.png"),
                animation));
    }

    /**
     * The live weapon model, drawn in first person and in third-person hands.
     */
    public VPO101ItemRenderer() {
        super(new VPO101ItemModel());
    }

    // Separate renderer for the icon model used in GUI and ground contexts.
    private static final software.bernie.geckolib.renderer.GeoItemRenderer<syvilor.client.model.weapon.vpo101.VPO101IconAnimatable> VPO101_ICON_RENDERER = new software.bernie.geckolib.renderer.GeoItemRenderer<>(
            new syvilor.client.model.weapon.vpo101.VPO101IconModel()) {
        private net.minecraft.world.item.ItemStack iconStack;

        @Override
        public void renderByItem(net.minecraft.world.item.ItemStack stack,
                net.minecraft.world.item.ItemDisplayContext ctx,
                com.mojang.blaze3d.vertex.PoseStack poseStack,
                net.minecraft.client.renderer.MultiBufferSource buf,
                int light, int overlay) {
            // Same lazy stack as the arm wrapper, so every icon draw uses the VPO101_ICON_ANIM
            // item regardless of the stack given.
            if (iconStack == null)
                iconStack = new net.minecraft.world.item.ItemStack(
                        syvilor.items.ModItems.VPO101_ICON_ANIM.get());
            super.renderByItem(iconStack, ctx, poseStack, buf, light, overlay);
        }
    };

    private software.bernie.geckolib.renderer.GeoItemRenderer<syvilor.client.model.weapon.vpo101.VPO101IconAnimatable> getIconRenderer() {
        return VPO101_ICON_RENDERER;
    }

    /**
     * Returns null without character data, and the first-person path then draws the weapon without
     * sleeves. BEAR picks BEAR_ARM and any other side picks USEC_ARM.
     */
    private static software.bernie.geckolib.renderer.GeoItemRenderer<syvilor.client.model.weapon.akm.AKMArmAnimatable> getArmRenderer() {
        syvilor.character.CharacterData ch = syvilor.character.data.ClientPlayerData.getCharacter();
        if (ch == null)
            return null;
        ensureArmRenderers();
        return ch.getSide() == syvilor.character.CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    @Override
    public void renderByItem(net.minecraft.world.item.ItemStack stack,
            ItemDisplayContext context,
            com.mojang.blaze3d.vertex.PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        // Set before drawing so the model can read the stack; only the non-first-person branch
        // clears it again.
        syvilor.client.model.weapon.akm.AKMItemModel.currentStack = stack;
        // Matched either by the pop just before the early return in the other-contexts branch or
        // by the final pop of the first-person path.
        poseStack.pushPose();

        if (context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            // Fraction of the current tick, used to interpolate tick-rate values into smooth
            // per-frame positions.
            float _pt = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
            // ads runs from 0 at hip to 1 fully aimed. At ads = 0.5 the first translate below
            // gives (-0.448, 0.035, -0.09).
            float ads = Mth.lerp(_pt,
                    syvilor.client.ClientFirearmHandler.adsSmoothPrev,
                    syvilor.client.ClientFirearmHandler.adsSmooth);
            poseStack.translate(
                    Mth.lerp(ads, 0.000f, -0.896f),
                    Mth.lerp(ads, 0.000f, 0.070f),
                    Mth.lerp(ads, 0, -0.180f));
            // Second base offset, blending from (-0.5, -2.3, -0.2) at hip to (0.14, -2.2, 0)
            // aimed. Fully aimed x therefore totals -0.896 + 0.14 = -0.756.
            poseStack.translate(
                    Mth.lerp(ads, -0.5f, 0.14f),
                    Mth.lerp(ads, -2.3f, -2.2f),
                    Mth.lerp(ads, -0.2f, -0.0f));
            poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(ads, 0f, 0f)));
            poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(ads, -0.0f, -0.5f)));
            poseStack.scale(1.0f, 1.0f, 1.0f);

            // ADS sway/breathing multipliers
            float adsFactor = Mth.lerp(ads, 1.0f, ADS_SWAY_MULT);
            adsFactor *= syvilor.client.ClientFirearmHandler.swayScale(stack);
            float breathFactor = Mth.lerp(ads, 1.0f, ADS_BREATH_MULT);

            // ── Idle sway ───────────────────────────────────────────────────
            int slotIdx = getActiveSlotIndex();
            Minecraft mc = Minecraft.getInstance();
            // Without a player all camera, movement, breathing and lean motion is skipped, but
            // retraction, recoil and jump/land reactions still apply.
            if (mc.player != null) {
                // Advances the spring one step per rendered frame, not per game tick.
                updateSway(slotIdx, mc.player.getYRot(), mc.player.getXRot());
                // Sway units become 0.003 blocks of offset and up to a degree of rotation each. At
                // the ±10 limit with adsFactor 1, that is 0.03 offset and 10° yaw.
                poseStack.translate(swayX[slotIdx] * 0.003f * adsFactor, swayY[slotIdx] * 0.003f * adsFactor,
                        0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(swayX[slotIdx] * 0.4f * adsFactor));
                poseStack.mulPose(Axis.YP.rotationDegrees(swayX[slotIdx] * 1.0f * adsFactor));
                poseStack.mulPose(Axis.XP.rotationDegrees(swayY[slotIdx] * 1.0f * adsFactor));

                // ── Strafe ──────────────────────────────────────────────────
                float yawRad = (float) Math.toRadians(mc.player.getYRot());
                Vec3 vel = mc.player.getDeltaMovement();
                // Projects world velocity onto the player's horizontal facing axis (forward) and
                // the axis perpendicular to it (strafe), using the yaw in radians.
                float strafe = (float) (vel.x * Math.cos(yawRad) + vel.z * Math.sin(yawRad));
                float forward = (float) (-vel.x * Math.sin(yawRad) + vel.z * Math.cos(yawRad));

                // Speed is multiplied by 8 and clamped to ±1, so 0.125 blocks per tick already
                // saturates the tilt. The per-frame lerp then smooths it.
                strafeSmooth = Mth.lerp(STRAFE_SMOOTH, strafeSmooth, Mth.clamp(strafe * 8f, -1f, 1f));
                forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth, Mth.clamp(forward * 8f, -1f, 1f));

                poseStack.translate(strafeSmooth * STRAFE_TRANS * adsFactor, 0f, -forwardSmooth * FORWARD_TRANS * adsFactor);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth * STRAFE_TILT * adsFactor));
                poseStack.mulPose(Axis.XP.rotationDegrees(forwardSmooth * FORWARD_TILT * adsFactor));

                // ── Sprint ──────────────────────────────────────────────────
                boolean sprinting = mc.player.isSprinting();
                sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth, sprinting ? 1f : 0f);

                // ── Walk bob ────────────────────────────────────────────────
                float walkDelta = Math.abs(mc.player.walkDist - mc.player.walkDistO);
                walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth, Mth.clamp(walkDelta * 20f, 0f, 1f));

                // Blends the bob multiplier from 1 when not sprinting toward SPRINT_BOB_MULT at
                // full sprint.
                float sprintBobMult = 1f + sprintSmooth * (SPRINT_BOB_MULT - 1f);
                float interpWalkDist = Mth.lerp(_pt, mc.player.walkDistO, mc.player.walkDist);
                // Phase follows interpolated distance walked, not time, so the bob stops when the
                // player stops. The sideways bob below runs at 1.5 times this frequency.
                float phase = interpWalkDist * WALK_FREQ;
                float wY = (float) Math.sin(phase) * WALK_AMP_Y * walkSmooth * sprintBobMult * adsFactor;
                float wX = (float) Math.sin(phase * 1.5f) * WALK_AMP_X * walkSmooth * sprintBobMult * adsFactor;
                // wX serves both as a 0.03-scaled sideways offset and directly as roll in degrees.
                poseStack.translate(wX * 0.03f, wY * 0.01f, 0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(wX));

                // ── Sprint pose ─────────────────────────────────────────────
                poseStack.translate(0f, sprintSmooth * SPRINT_LOWER_Y, 0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(sprintSmooth * SPRINT_TILT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(sprintSmooth * SPRINT_TILT_Z));

                // ── Breathing ───────────────────────────────────────────────
                float t = syvilor.client.model.weapon.akm.AKMItemModel.animTick / 20f;
                float bY = (float) Math.sin(t * BREATH_FREQ * (float) (Math.PI * 2.0)) * BREATH_AMP * breathFactor;
                // Horizontal breathing runs at 0.62 times the vertical frequency with a 1.1 radian
                // phase offset and 30% amplitude, so the two axes drift out of step.
                float bX = (float) Math.sin(t * BREATH_FREQ * (float) (Math.PI * 2.0) * 0.62f + 1.1f) * BREATH_AMP * 0.3f
                        * breathFactor;
                poseStack.translate(bX * 0.008f, bY * 0.008f, 0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(bY));
                poseStack.mulPose(Axis.ZP.rotationDegrees(bX));

                // ── Lean ────────────────────────────────────────────────────
                float lean = syvilor.client.LeanClientData.getRenderSmooth(_pt);
                // Lean within ±0.001 is treated as none, so no transform is added.
                if (Math.abs(lean) > 0.001f) {
                    poseStack.translate(-lean * 0.05f, lean * 0.012f, 0f);
                    poseStack.mulPose(Axis.ZP.rotationDegrees(-lean * 1.5f));
                }
            }

            // Wall-proximity weapon retraction: gun moves down/back and tilts.
            float retract = Mth.lerp(_pt,
                    syvilor.client.ClientFirearmHandler.wallRetractPrev,
                    syvilor.client.ClientFirearmHandler.wallRetract);
            if (retract > 0.001f) {
                poseStack.translate(0.0f, -retract * 0.080f, retract * 0.350f);
                poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90f));
            }

            // ── Recoil model kick ───────────────────────────────────────────
            float hk = syvilor.client.ClientFirearmHandler.modelHKick;
            float vk = syvilor.client.ClientFirearmHandler.modelVPitch;
            // Applied only when either kick exceeds 0.1 in magnitude. Only the z push is scaled by
            // adsFactor; the yaw and pitch kicks keep full strength when aiming.
            if (Math.abs(hk) > 0.1f || Math.abs(vk) > 0.1f) {
                poseStack.translate(0f, 0f, vk * 0.1f * adsFactor);
                poseStack.mulPose(Axis.YP.rotationDegrees(hk * 1.0f));
                poseStack.mulPose(Axis.XP.rotationDegrees(vk * 2.0f));
            }

            // ── Jump/land weapon reactions ──────────────────────────────────
            float jls = syvilor.client.ClientFirearmHandler.jumpLandSway;
            // Jump/land sway lifts and pitches the weapon: each unit moves it 0.008 up, 0.004 on
            // z, and tilts it 1.2°.
            if (Math.abs(jls) > 0.001f) {
                poseStack.translate(0f, jls * 0.008f, jls * 0.004f);
                poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
            }
            float lr = syvilor.client.ClientFirearmHandler.landingRoll;
            if (Math.abs(lr) > 0.001f) {
                poseStack.mulPose(Axis.ZP.rotationDegrees(lr * 0.6f));
            }

            float fs = syvilor.client.ClientFirearmHandler.fallSway;
            if (Math.abs(fs) > 0.001f) {
                // Time base from the animation clock plus partial tick. Three sines with unrelated
                // frequencies and phases give an irregular shake that scales with fallSway.
                double ft = (syvilor.client.ClientAnimClock.tick + _pt) * 0.08;
                poseStack.translate(
                        (float) Math.sin(ft * 2.3 + 0.7) * fs * 0.030f,
                        (float) Math.sin(ft * 1.9 + 1.1) * fs * 0.020f,
                        (float) Math.sin(ft * 3.1 + 2.3) * fs * 0.015f);
                poseStack.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(ft * 2.5) * fs * 0.15f));
            }

            // ── Render weapon ───────────────────────────────────────────────
            poseStack.pushPose();
            poseStack.translate(GUN_OFFSET_X, GUN_OFFSET_Y, GUN_OFFSET_Z);
            syvilor.client.renderer.weapon.FirearmRenderVisibility
                    .applyConsumableScale(poseStack);
            // True only during this weapon draw. renderCubesOfBone checks it so the muzzle is
            // captured only from the first-person weapon pass, never from the arms or other
            // contexts.
            syvilor.client.model.weapon.akm.AKMItemModel.isFppRender = true;
            super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            syvilor.client.model.weapon.akm.AKMItemModel.isFppRender = false;
            poseStack.popPose();

            // ── Uniform arm sleeves ─────────────────────────────────────────
            // Drawn with the same pose as the weapon.
            software.bernie.geckolib.renderer.GeoItemRenderer<syvilor.client.model.weapon.akm.AKMArmAnimatable> arm = getArmRenderer();
            if (arm != null) {
                poseStack.pushPose();
                arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
                poseStack.popPose();
            }

        } else {
            // GUI, ground, third-person and other contexts
            if (context == ItemDisplayContext.GUI) {
                syvilor.client.model.weapon.akm.AKMItemModel.isGuiRender = true;
                poseStack.translate(0.4f, 0.4f, 0.0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(-90f));
                poseStack.mulPose(Axis.YP.rotationDegrees(90f));
                poseStack.scale(0.1f, 0.1f, 0.1f);
            } else if (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
                syvilor.client.model.weapon.akm.AKMItemModel.isGuiRender = true;
                poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            } else {
                // Held / third-person render uses the held animation.
                syvilor.client.model.weapon.akm.AKMItemModel.isHeldRender = true;
                poseStack.translate(0.6f, 0.7f, 0.9f);
                poseStack.mulPose(Axis.YP.rotationDegrees(0f));
                poseStack.mulPose(Axis.XP.rotationDegrees(90f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-90f));
                poseStack.scale(1f, 1f, 1f);
            }

            // True for every context in this branch except the two third-person hands.
            boolean isIconContext = (context == ItemDisplayContext.GUI
                    || (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                            && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND));

            // ── Bone visibility ────────────────────────────────────────────
            // mag bone hidden without a loaded magazine, no_empty bone hidden
            // when the magazine is empty.
            if (stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun) {
                boolean magHidden = !gun.hasMagazineLoaded(stack);
                software.bernie.geckolib.model.GeoModel<?> iconOrLiveModel = isIconContext
                        ? getIconRenderer().getGeoModel()
                        : getGeoModel();
                // ifPresent lets a model without these bones render unchanged.
                iconOrLiveModel.getBone("mag").ifPresent(b -> b.setHidden(magHidden));
                boolean magAmmoEmpty = gun.isMagazineEmpty(stack);
                iconOrLiveModel.getBone("no_empty").ifPresent(b -> b.setHidden(magAmmoEmpty));
            }

            if (isIconContext) {
                // GUI and ground: render through the icon model.
                getIconRenderer().renderByItem(stack, context, poseStack, bufferSource,
                        packedLight, packedOverlay);
            } else {
                // Third person: uses the live weapon model.
                super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            }
            // Flags are cleared after the draw so later item renders don't inherit them.
            syvilor.client.model.weapon.akm.AKMItemModel.isGuiRender = false;
            syvilor.client.model.weapon.akm.AKMItemModel.isHeldRender = false;
            syvilor.client.model.weapon.akm.AKMItemModel.currentStack = null;
            poseStack.popPose();
            // Returns early because the pose was already popped here, so the final pop is skipped.
            return;
        }

        poseStack.popPose();
    }
    // ── Muzzle tracking ─────────────────────────────────────────────────
    /**
     * Last muzzle position/direction captured during the first-person render.
     */
    public static volatile Vec3 lastMuzzlePos = null;
    /**
     * volatile makes the latest capture visible to other threads. The position and direction stay
     * null, and the tick stays -1, until a first-person frame draws a visible centerbullet bone.
     */
    public static volatile Vec3 lastMuzzleDir = null;
    public static volatile long lastMuzzleTick = -1L;

    @Override
    public void renderCubesOfBone(PoseStack poseStack, software.bernie.geckolib.cache.object.GeoBone bone,
            VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
        // The cubes are drawn first; the muzzle capture only reads the pose afterward.
        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        if ("centerbullet".equals(bone.getName()) && syvilor.client.model.weapon.akm.AKMItemModel.isFppRender
                && !bone.isHidden()) {
            Minecraft mc = Minecraft.getInstance();
            // Skipped when there is no renderer or level, since the camera is needed for the
            // conversion.
            if (mc.gameRenderer == null || mc.level == null)
                return;
            // The matrix translation column (m30, m31, m32) is the bone origin relative to the
            // camera. Rotating it by the camera rotation and adding the camera position gives a
            // world position.
            Matrix4f m = poseStack.last().pose();
            net.minecraft.client.Camera cam = mc.gameRenderer.getMainCamera();
            org.joml.Vector3f offset = new org.joml.Vector3f(m.m30(), m.m31(), m.m32());
            cam.rotation().transform(offset);
            org.joml.Vector3f direction = new org.joml.Vector3f(0, 0, -1);
            m.transformDirection(direction);
            // Local -Z is taken as the barrel direction. A near-zero result leaves the previous
            // direction in place instead of normalising a degenerate vector.
            if (direction.lengthSquared() > 1.0e-6f) {
                direction.normalize();
                cam.rotation().transform(direction);
                lastMuzzleDir = new Vec3(direction.x, direction.y, direction.z).normalize();
            }
            lastMuzzlePos = new Vec3(cam.getPosition().x + offset.x, cam.getPosition().y + offset.y,
                    cam.getPosition().z + offset.z);
            // The tick stamp lets readers tell whether the captured muzzle is from the current
            // frame or stale.
            lastMuzzleTick = syvilor.client.ClientAnimClock.tick;
        }
    }

    // ── Sway state management ────────────────────────────────────────────
    public static void resetSway() {
        // Clears both slots. The NaN angles make the next updateSway re-seed instead of applying a
        // turn measured against old angles.
        for (int i = 0; i < 2; i++) {
            targetX[i] = targetY[i] = 0;
            velX[i] = velY[i] = 0;
            swayX[i] = swayY[i] = 0;
            lastYaw[i] = lastPitch[i] = Float.NaN;
        }
        // Also zeroes the movement smoothers so tilt and bob restart from rest.
        sprintSmooth = forwardSmooth = strafeSmooth = walkSmooth = 0;
    }

    /**
     * Resets the sway spring and starts it from a drawn-in offset, so the
     * weapon settles into place after a draw.
     */
    public static void onDraw() {
        // After the reset, the first updateSway only seeds angles, so one frame shows swayY = -20
        // (20° pitch at adsFactor 1). On the next step with no mouse movement, velY becomes 2.4
        // and swayY is clamped from -17.6 to -10, then springs back to 0.
        resetSway();
        for (int i = 0; i < 2; i++) {
            swayX[i] = 3.0f;
            swayY[i] = -20.0f;
        }
    }

    /**
     * ON_BACK maps to sway slot 1, and everything else or missing character data maps to slot 0.
     */
    private static int getActiveSlotIndex() {
        syvilor.character.CharacterData character = syvilor.character.data.ClientPlayerData.getCharacter();
        if (character == null)
            return 0;
        return character.getActiveWeaponSlot() == syvilor.inventory.equipment.EquipmentSlotType.ON_BACK ? 1 : 0;
    }

    private static void updateSway(int i, float yaw, float pitch) {
        if (Float.isNaN(lastYaw[i])) {
            lastYaw[i] = yaw;
            lastPitch[i] = pitch;
            return;
        }
        // wrapDegrees keeps a yaw change across the ±180 seam small, so 179 to -179 gives 2 rather
        // than -358. Pitch is used unwrapped.
        float dy = Mth.wrapDegrees(yaw - lastYaw[i]);
        float dp = pitch - lastPitch[i];
        lastYaw[i] = yaw;
        lastPitch[i] = pitch;
        // The target moves against the turn and decays each call. For example, a 10° yaw turn from
        // a zero target gives -1.5.
        targetX[i] = Mth.clamp(targetX[i] * TARGET_DECAY - dy * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY[i] = Mth.clamp(targetY[i] * TARGET_DECAY - dp * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        // Spring step example: with sway 0, target -1.5 and velocity 0, velocity becomes -0.18 and
        // sway becomes -0.18. Later steps close the gap while damping halves the carried velocity.
        velX[i] += -STIFFNESS * (swayX[i] - targetX[i]) - DAMPING * velX[i];
        velY[i] += -STIFFNESS * (swayY[i] - targetY[i]) - DAMPING * velY[i];
        swayX[i] = Mth.clamp(swayX[i] + velX[i], -MAX_SWAY, MAX_SWAY);
        swayY[i] = Mth.clamp(swayY[i] + velY[i], -MAX_SWAY, MAX_SWAY);
    }

    @Override
    protected void renderInGui(ItemDisplayContext transformType, com.mojang.blaze3d.vertex.PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource bufferSource,
            int packedLight, int packedOverlay, float partialTick) {
        // Passes 0 as the partial tick in place of the value received.
        super.renderInGui(transformType, poseStack, bufferSource, packedLight, packedOverlay, 0f);
    }
}
