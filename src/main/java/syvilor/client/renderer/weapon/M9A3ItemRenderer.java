/*
 * Draws the M9A3 pistol through GeckoLib, with one path for first-person hands and another for
 * every other display context. In first person, renderByItem stacks pose transforms in a fixed
 * order: an aim-down-sights blend, a spring-driven look sway from updateSway, strafe and forward
 * tilt, walk bob, breathing, lean, wall retract, recoil, jump, landing and fall sway. It then
 * draws the gun, and after that a character-side arm model on the same pose. Other contexts pick
 * either the icon renderer or the live model, apply a fixed transform and toggle magazine bones
 * first. Sway and smoothing state is static, so all instances share it; resetSway and onDraw
 * restart it.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import syvilor.client.ClientFirearmHandler;
import syvilor.client.model.weapon.m9a3.M9A3ArmAnimatable;
import syvilor.client.model.weapon.m9a3.M9A3ItemModel;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Item;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class M9A3ItemRenderer extends GeoItemRenderer<M9A3Item> {

    /**
     * Spring state for look sway. target* is the decaying goal fed by yaw and pitch changes, sway*
     * is the drawn offset, and vel* is its per-step velocity. All of it advances once per
     * first-person render call, not once per tick.
     */
    private static float targetX = 0.0f;
    private static float targetY = 0.0f;
    private static float swayX   = 0.0f;
    private static float swayY   = 0.0f;
    private static float velX    = 0.0f;
    private static float velY    = 0.0f;
    /**
     * NaN marks that no earlier view angle is stored yet, so updateSway only records the angles
     * instead of computing a first delta from zero.
     */
    private static float lastYaw   = Float.NaN;
    private static float lastPitch = Float.NaN;

    /**
     * Spring tuning. Each step the target keeps 90% of itself and gains 0.15 of the negated view
     * change. The spring pulls with 0.12 of the gap and loses half its velocity. Both target and
     * sway stay within ±10.
     */
    private static final float INPUT_SCALE  = 0.15f;
    private static final float TARGET_DECAY = 0.9f;
    private static final float STIFFNESS    = 0.12f;
    private static final float DAMPING      = 0.5f;
    private static final float MAX_SWAY     = 10.0f;

    /**
     * Breathing pitches up to 1.5 degrees. At full aim that amplitude drops to 1.5 × 0.025 =
     * 0.0375, while look sway and movement effects use the 0.05 multiplier instead.
     */
    private static final float BREATH_FREQ  = 0.22f;
    private static final float BREATH_AMP   = 1.5f;
    private static final float ADS_SWAY_MULT    = 0.05f;

    private static final float ADS_BREATH_MULT  = 0.025f;

    /**
     * walkSmooth eases 8% per step toward how fast walkDist is growing and scales the bob.
     * WALK_FREQ is radians of bob per unit of walk distance.
     */
    private static float walkSmooth = 0.0f;
    private static final float WALK_SMOOTH  = 0.08f;
    private static final float WALK_FREQ    = 3.2f;
    private static final float WALK_AMP_Y   = 4.0f;
    private static final float WALK_AMP_X   = 0.8f;

    /**
     * Strafe and forward velocity, clamped to ±1 and eased 10% and 8% per step, drive a tilt in
     * degrees and a small slide.
     */
    private static float strafeSmooth  = 0.0f;
    private static final float STRAFE_SMOOTH = 0.10f;
    private static final float STRAFE_TILT   = 4.0f;
    private static final float STRAFE_TRANS  = 0.012f;
    private static float forwardSmooth = 0.0f;
    private static final float FORWARD_SMOOTH = 0.08f;
    private static final float FORWARD_TILT   = 2.0f;
    private static final float FORWARD_TRANS  = 0.008f;

    private static float sprintSmooth = 0.0f;
    private static final float SPRINT_SMOOTH      = 0.0f;
    private static final float SPRINT_LOWER_Y     = -0.0f;
    private static final float SPRINT_TILT_X      = 0.0f;
    private static final float SPRINT_TILT_Z      = 0.0f;
    private static final float SPRINT_BOB_MULT    = 0.0f;

    private static final float ADS_X = -0.845f;
    private static final float ADS_Y =  0.035f;
    private static final float ADS_Z = -0.18f;

    private static final float HIP_POS_X =  -0.65f;
    private static final float HIP_POS_Y =  -2.25f;
    private static final float ADS_POS_X =  0.05f;
    private static final float ADS_POS_Y =  -2.2f;

    private static final float FPP_POS_Z = -0.1f;
    private static final float HIP_TILT  = -10.0f;
    private static final float ADS_TILT  =   0.0f;

    private static final float GUN_OFFSET_X =  0.0f;
    private static final float GUN_OFFSET_Y = -0.0f;
    private static final float GUN_OFFSET_Z =  0.0f;

    /**
     * Fixed transforms for the paths outside first person: GUI, third-person hands, and every
     * other context. Each is applied as translate, then Y, X and Z rotation, then scale.
     */
    private static final float GUI_POS_X   = -1.4f;
    private static final float GUI_POS_Y   = -0.1f;
    private static final float GUI_POS_Z   =  0.0f;
    private static final float GUI_ROT_Y   =  0.0f;
    private static final float GUI_ROT_X   =  90.0f;
    private static final float GUI_ROT_Z   = -90.0f;
    private static final float GUI_SCALE   =  1.0f;
    private static final float TPP_POS_X   =  0.6f;
    private static final float TPP_POS_Y   =  0.7f;
    private static final float TPP_POS_Z   =  0.9f;
    private static final float TPP_ROT_Y   =  0.0f;
    private static final float TPP_ROT_X   =  90.0f;
    private static final float TPP_ROT_Z   = -90.0f;
    private static final float TPP_SCALE   =  1.0f;
    private static final float GROUND_POS_X = -1.4f;
    private static final float GROUND_POS_Y =  0.2f;
    private static final float GROUND_POS_Z =  1.5f;
    private static final float GROUND_ROT_Y =  0.0f;
    private static final float GROUND_ROT_X =  90.0f;
    private static final float GROUND_ROT_Z = -90.0f;
    private static final float GROUND_SCALE =  1.0f;

    /**
     * Created together by ensureArmRenderers on first use, so a non-null BEAR_ARM means USEC_ARM
     * exists too.
     */
    private static GeoItemRenderer<M9A3ArmAnimatable> BEAR_ARM;
    private static GeoItemRenderer<M9A3ArmAnimatable> USEC_ARM;

    /**
     * Wraps an arm model in a renderer that ignores the passed stack. It always draws its own
     * M9A3_ARM_ANIM stack, built on first render and reused, so the arm is animated as its own
     * item rather than as the gun.
     */
    private static GeoItemRenderer<M9A3ArmAnimatable> makeArmRenderer(syvilor.client.model.weapon.m9a3.M9A3FppArmModel model) {
        return new GeoItemRenderer<>(model) {
            private net.minecraft.world.item.ItemStack armStack;
            @Override
            public void renderByItem(net.minecraft.world.item.ItemStack stack,
                                     net.minecraft.world.item.ItemDisplayContext context,
                                     com.mojang.blaze3d.vertex.PoseStack poseStack,
                                     net.minecraft.client.renderer.MultiBufferSource bufferSource,
                                     int packedLight, int packedOverlay) {
                if (armStack == null) {
                    armStack = new net.minecraft.world.item.ItemStack(syvilor.items.ModItems.M9A3_ARM_ANIM.get());
                }
                super.renderByItem(armStack, context, poseStack, bufferSource, packedLight, packedOverlay);
            }
        };
    }

    /**
     * Builds both arm renderers lazily. The bear and usec variants differ only in geometry and
     * texture and share the m9a3 animation file.
     */
    private static void ensureArmRenderers() {
        if (BEAR_ARM != null) return;
        BEAR_ARM = makeArmRenderer(new syvilor.client.model.weapon.m9a3.M9A3FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/bear/bearstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/m9a3.animation.json")));
        USEC_ARM = makeArmRenderer(new syvilor.client.model.weapon.m9a3.M9A3FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/usec/usecstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/m9a3.animation.json")));
    }

    public M9A3ItemRenderer() {
        super(new M9A3ItemModel());
    }

    /**
     * Shared by all instances. Like the arm renderers, it swaps in its own M9A3_ICON_ANIM stack,
     * so the icon model is drawn whatever gun stack is passed.
     */
    private static final GeoItemRenderer<syvilor.client.model.weapon.m9a3.M9A3IconAnimatable>
            ICON_RENDERER = new GeoItemRenderer<>(new syvilor.client.model.weapon.m9a3.M9A3IconModel()) {
        private net.minecraft.world.item.ItemStack iconStack;
        @Override
        public void renderByItem(net.minecraft.world.item.ItemStack stack,
                                 net.minecraft.world.item.ItemDisplayContext context,
                                 com.mojang.blaze3d.vertex.PoseStack poseStack,
                                 net.minecraft.client.renderer.MultiBufferSource bufferSource,
                                 int packedLight, int packedOverlay) {
            if (iconStack == null) {
                iconStack = new net.minecraft.world.item.ItemStack(
                        syvilor.items.ModItems.M9A3_ICON_ANIM.get());
            }
            super.renderByItem(iconStack, context, poseStack, bufferSource, packedLight, packedOverlay);
        }
    };

    private GeoItemRenderer<syvilor.client.model.weapon.m9a3.M9A3IconAnimatable> iconRenderer() {
        return ICON_RENDERER;
    }

    /**
     * Picks the arm for the local player's character side: BEAR, otherwise USEC. It returns null
     * when no character is loaded, and then only the gun is drawn.
     */
    private GeoItemRenderer<M9A3ArmAnimatable> armRenderer() {
        syvilor.character.CharacterData ch =
                syvilor.character.data.ClientPlayerData.getCharacter();
        if (ch == null) return null;
        ensureArmRenderers();
        return ch.getSide() == syvilor.character.CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {

        // Published so the model can read the stack during this draw; it is cleared at the end of
        // the non-first-person path.
        M9A3ItemModel.currentStack = stack;
        // Both paths pop this before leaving, so no transform leaks to the caller.
        poseStack.pushPose();

        if (context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {

            // ads runs from 0 at the hip to 1 fully aimed, interpolated between the handler's last
            // two values by the frame's partial tick. For example, ads 0.5 puts the second X
            // offset at lerp(0.5, -0.65, 0.05) = -0.3.
            float partial = Minecraft.getInstance().getTimer()
                    .getGameTimeDeltaPartialTick(true);
            float ads = Mth.lerp(partial,
                    ClientFirearmHandler.adsSmoothPrev,
                    ClientFirearmHandler.adsSmooth);

            poseStack.translate(
                    Mth.lerp(ads, GUN_OFFSET_X, ADS_X),
                    Mth.lerp(ads, GUN_OFFSET_Y, ADS_Y),
                    Mth.lerp(ads, GUN_OFFSET_Z, ADS_Z));

            poseStack.translate(
                    Mth.lerp(ads, HIP_POS_X, ADS_POS_X),
                    Mth.lerp(ads, HIP_POS_Y, ADS_POS_Y),
                    FPP_POS_Z
            );
            poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(ads, HIP_TILT, ADS_TILT)));
            poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(ads, HIP_TILT, ADS_TILT)));

            {
                // adsFactor scales sway, movement, walk bob and the recoil push. It is 1 at the
                // hip and 0.05 fully aimed, then multiplied by the gun's own sway scale, so a
                // scale of 2 gives 0.1 when aimed.
                float adsFactor = Mth.lerp(ads, 1.0f, ADS_SWAY_MULT);
                final float gunSwayScale = syvilor.client.ClientFirearmHandler
                        .swayScale(stack);
                adsFactor *= gunSwayScale;
                float breathFactor = Mth.lerp(ads, 1.0f, ADS_BREATH_MULT);

                Minecraft mc0 = Minecraft.getInstance();
                // Without a player, the look, movement, walk, breathing and lean effects are
                // skipped, but retract, recoil, jump and fall effects still apply.
                if (mc0.player != null) {

                    // updateSway advances the spring once per call, so its speed follows frame
                    // rate. swayX then drives slide, roll and yaw, and swayY drives slide and
                    // pitch.
                    updateSway(mc0.player.getYRot(), mc0.player.getXRot());
                    poseStack.translate(swayX * 0.003f * adsFactor, swayY * 0.003f * adsFactor, 0);
                    poseStack.mulPose(Axis.ZP.rotationDegrees(swayX * 0.4f * adsFactor));
                    poseStack.mulPose(Axis.YP.rotationDegrees(swayX * adsFactor));
                    poseStack.mulPose(Axis.XP.rotationDegrees(swayY * adsFactor));

                    // Split the player's velocity into sideways and forward components relative to the view yaw
                    float yawRad = (float) Math.toRadians(mc0.player.getYRot());
                    Vec3 vel = mc0.player.getDeltaMovement();
                    // At yaw 0, a velocity of x = 0.1 gives strafe 0.1, which ×8 becomes 0.8 after
                    // the clamp. strafeSmooth then moves 10% toward it, from 0 to 0.08 on the
                    // first step.
                    float strafe  = (float)(vel.x * Math.cos(yawRad) + vel.z * Math.sin(yawRad));
                    float forward = (float)(-vel.x * Math.sin(yawRad) + vel.z * Math.cos(yawRad));

                    strafeSmooth  = Mth.lerp(STRAFE_SMOOTH,  strafeSmooth,
                            Mth.clamp(strafe  * 8.0f, -1.0f, 1.0f));
                    forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth,
                            Mth.clamp(forward * 8.0f, -1.0f, 1.0f));

                    // Strafing slides the gun sideways and rolls it against the move; forward
                    // motion shifts it along Z and pitches it.
                    poseStack.translate(strafeSmooth * STRAFE_TRANS * adsFactor, 0,
                            -forwardSmooth * FORWARD_TRANS * adsFactor);
                    poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth * STRAFE_TILT * adsFactor));
                    poseStack.mulPose(Axis.XP.rotationDegrees(forwardSmooth * FORWARD_TILT * adsFactor));

                    boolean sprinting = mc0.player.isSprinting();
                    sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth, sprinting ? 1.0f : 0.0f);

                    // walkDelta is the distance walked since the last tick. Scaled ×20 and
                    // clamped, a delta of 0.03 maps to 0.6, and the bob amplitude eases toward
                    // that, so standing still fades the bob out.
                    float walkDelta = Math.abs(mc0.player.walkDist - mc0.player.walkDistO);
                    walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth,
                            Mth.clamp(walkDelta * 20.0f, 0.0f, 1.0f));
                    float sprintBobMult = 1.0f + sprintSmooth * (SPRINT_BOB_MULT - 1.0f);
                    float interpWalkDist = Mth.lerp(partial,
                            mc0.player.walkDistO, mc0.player.walkDist);
                    // The bob phase follows interpolated walk distance rather than time, so the
                    // bob keeps step with walking; X runs at 1.5 times the Y frequency.
                    float phase = interpWalkDist * WALK_FREQ;
                    float wY = (float) Math.sin(phase) * WALK_AMP_Y * walkSmooth * sprintBobMult * adsFactor;
                    float wX = (float) Math.sin(phase * 1.5f) * WALK_AMP_X * walkSmooth * sprintBobMult * adsFactor;

                    poseStack.translate(wX * 0.03f, wY * 0.01f, 0);
                    poseStack.mulPose(Axis.ZP.rotationDegrees(wX));
                    poseStack.translate(0, sprintSmooth * SPRINT_LOWER_Y, 0);
                    poseStack.mulPose(Axis.XP.rotationDegrees(sprintSmooth * SPRINT_TILT_X));
                    poseStack.mulPose(Axis.ZP.rotationDegrees(sprintSmooth * SPRINT_TILT_Z));

                    // t is animTick divided by 20. With BREATH_FREQ 0.22, one breath spans 20 /
                    // 0.22 ≈ 91 animTick units. X runs at 0.62 of that rate, offset 1.1 radians,
                    // at 0.3 of the amplitude, so the two axes drift in and out of step.
                    float t = M9A3ItemModel.animTick / 20.0f;
                    float bY = (float) Math.sin(t * BREATH_FREQ * 2 * (float) Math.PI) * BREATH_AMP * breathFactor;
                    float bX = (float) Math.sin(t * BREATH_FREQ * 2 * (float) Math.PI * 0.62f + 1.1f)
                            * BREATH_AMP * 0.3f * breathFactor;
                    poseStack.translate(bX * 0.008f, bY * 0.008f, 0);
                    poseStack.mulPose(Axis.XP.rotationDegrees(bY));
                    poseStack.mulPose(Axis.ZP.rotationDegrees(bX));

                    // Lean under 0.001 in magnitude counts as none. Otherwise the gun shifts
                    // opposite the lean and rolls 1.5 degrees per unit, so lean 10 rolls -15
                    // degrees.
                    float lean = syvilor.client.LeanClientData.getRenderSmooth(partial);
                    if (Math.abs(lean) > 0.001f) {
                        poseStack.translate(-lean * 0.05f, lean * 0.012f, 0);
                        poseStack.mulPose(Axis.ZP.rotationDegrees(-lean * 1.50f));
                    }
                }

                // Wall retract is blended by partial tick and not scaled by aim. At 1 it lowers
                // the gun 0.08, shifts it 0.35 along Z and pitches it -90 degrees.
                float retract = Mth.lerp(partial,
                        ClientFirearmHandler.wallRetractPrev,
                        ClientFirearmHandler.wallRetract);
                if (retract > 0.001f) {
                    poseStack.translate(0, -retract * 0.08f, retract * 0.35f);
                    poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90.0f));
                }

                {
                    // Recoil values are read without partial-tick blending, and both under 0.1 are
                    // ignored. Horizontal kick yaws at twice its value and vertical kick pitches
                    // at its value; only the Z push is reduced while aiming.
                    float hk = ClientFirearmHandler.modelHKick;
                    float vk = ClientFirearmHandler.modelVPitch;
                    if (Math.abs(hk) > 0.1f || Math.abs(vk) > 0.1f) {
                        poseStack.translate(0, 0, vk * 0.10f * adsFactor);
                        poseStack.mulPose(Axis.YP.rotationDegrees(hk * 2.0f));
                        poseStack.mulPose(Axis.XP.rotationDegrees(vk * 1.0f));
                    }
                }

                {
                    // Jump/land sway and landing roll each skip work below 0.001, and neither is
                    // scaled by aim.
                    float jls = ClientFirearmHandler.jumpLandSway;
                    if (Math.abs(jls) > 0.001f) {
                        poseStack.translate(0, jls * 0.008f, jls * 0.004f);
                        poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
                    }
                }

                {
                    float lr = ClientFirearmHandler.landingRoll;
                    if (Math.abs(lr) > 0.001f) {
                        poseStack.mulPose(Axis.ZP.rotationDegrees(lr * 0.6f));
                    }
                }

                {
                    // Fall sway wobbles three axes and roll at different frequencies and phase
                    // offsets, on a clock of ClientAnimClock.tick plus partial tick. fs scales
                    // every term, so 0 removes the effect.
                    float fs = ClientFirearmHandler.fallSway;
                    if (Math.abs(fs) > 0.001f) {
                        double ft = (syvilor.client.ClientAnimClock.tick + partial) * 0.08;
                        poseStack.translate(
                                (float) Math.sin(ft * 2.3 + 0.7) * fs * 0.030f,
                                (float) Math.sin(ft * 1.9 + 1.1) * fs * 0.020f,
                                (float) Math.sin(ft * 3.1 + 2.3) * fs * 0.015f);
                        poseStack.mulPose(Axis.ZP.rotationDegrees(
                                (float) Math.sin(ft * 2.5) * fs * 0.15f));
                    }
                }
            }

            // The inner push keeps the GUN_OFFSET_Y shift and the consumable scale off the arm,
            // which is drawn after the pop with only the shared first-person pose.
            poseStack.pushPose();
            poseStack.translate(0, GUN_OFFSET_Y, 0);
            FirearmRenderVisibility.applyConsumableScale(poseStack);

            // isFppRender is true only while the gun itself renders, not while the arm draws.
            M9A3ItemModel.isFppRender = true;
            super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            M9A3ItemModel.isFppRender = false;

            poseStack.popPose();

            { GeoItemRenderer<M9A3ArmAnimatable> arm = armRenderer(); if (arm != null) arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay); }

            // Pops the outer pose pushed at the start of the method.
            poseStack.popPose();
            return;
        }

        {
            // GUI and the remaining non-hand contexts set isGuiRender and draw the icon model;
            // only third-person hands set isHeldRender and use the live model.
            if (context == ItemDisplayContext.GUI) {
                M9A3ItemModel.isGuiRender = true;
                poseStack.translate(GUI_POS_X, GUI_POS_Y, GUI_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GUI_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(GUI_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(GUI_ROT_Z));
                poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
            } else if (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
                // Ground, fixed and head contexts use the icon model as well
                M9A3ItemModel.isGuiRender = true;
                poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            } else {
                M9A3ItemModel.isHeldRender = true;
                poseStack.translate(TPP_POS_X, TPP_POS_Y, TPP_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(TPP_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(TPP_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(TPP_ROT_Z));
                poseStack.scale(TPP_SCALE, TPP_SCALE, TPP_SCALE);
            }

            // True for GUI and for any context other than third-person hands, matching the
            // branches above.
            boolean isIconContext = (context == ItemDisplayContext.GUI)
                    || (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
            if (stack.getItem() instanceof FirearmItem gun) {
                boolean magHidden = !gun.hasMagazineLoaded(stack);
                // Bone visibility is stored on the model object, which is reused for every stack
                // drawn through it, so it is set for each stack right before drawing.
                GeoModel<?> iconOrLiveModel =
                        isIconContext ? iconRenderer().getGeoModel() : getGeoModel();
                // The mag bone shows only while a magazine is loaded, and no_empty is hidden once
                // that magazine is empty.
                iconOrLiveModel.getBone("mag").ifPresent(b -> b.setHidden(magHidden));

                boolean magAmmoEmpty = gun.isMagazineEmpty(stack);
                iconOrLiveModel.getBone("no_empty").ifPresent(b -> b.setHidden(magAmmoEmpty));
            }
            if (isIconContext) {
                iconRenderer().renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            } else {
                super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            }
        }
        M9A3ItemModel.isGuiRender  = false;
        M9A3ItemModel.isHeldRender = false;
        M9A3ItemModel.currentStack = null;
        poseStack.popPose();
    }

    public static volatile net.minecraft.world.phys.Vec3 lastMuzzlePos = null;

    public static volatile net.minecraft.world.phys.Vec3 lastMuzzleDir = null;

    public static volatile long lastMuzzleTick = -1L;

    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {

        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
    }

    /**
     * Zeros all spring and smoothing state and marks the view angles unknown, so the next
     * updateSway starts from the current view.
     */
    public static void resetSway() {
        targetY = 0.0f; targetX = 0.0f;
        velY = 0.0f;    velX = 0.0f;
        swayY = 0.0f;   swayX = 0.0f;
        sprintSmooth = 0.0f;
        forwardSmooth = 0.0f;
        strafeSmooth  = 0.0f;
        walkSmooth    = 0.0f;
        lastPitch = Float.NaN;
        lastYaw   = Float.NaN;
    }

    /**
     * Starts the weapon displaced by setting sway past the ±10 limit. The first updateSway only
     * records angles, so the offset is drawn unchanged once. On the next update, swayY -20 gains
     * velocity 2.4 and is clamped to -10, then eases toward the target.
     */
    public static void onDraw() {
        resetSway();

        swayY = -20.0f;
        swayX =   3.0f;
    }

    // Damped spring pulling the sway toward a decaying target driven by look movement
    private static void updateSway(float yaw, float pitch) {
        // The first call after a reset only records the angles.
        if (Float.isNaN(lastYaw)) { lastYaw = yaw; lastPitch = pitch; return; }

        // wrapDegrees keeps a turn across ±180 small: yaw 350 to 10 gives 20, not -340. Pitch is
        // used unwrapped.
        float dy = Mth.wrapDegrees(yaw   - lastYaw);
        float dp =                  pitch - lastPitch;
        lastYaw = yaw; lastPitch = pitch;

        // Turning moves the target opposite the look: dy 20 gives targetX = 0 × 0.9 − 20 × 0.15 =
        // −3.
        targetX = targetX * TARGET_DECAY - dy * INPUT_SCALE;
        targetY = targetY * TARGET_DECAY - dp * INPUT_SCALE;
        targetX = Mth.clamp(targetX, -MAX_SWAY, MAX_SWAY);
        targetY = Mth.clamp(targetY, -MAX_SWAY, MAX_SWAY);

        // Spring step: with swayX 0 and target −3, velX = −0.12 × 3 = −0.36 and swayX becomes
        // −0.36. Each step removes half of the previous velocity.
        velX += -STIFFNESS * (swayX - targetX) - DAMPING * velX;
        velY += -STIFFNESS * (swayY - targetY) - DAMPING * velY;

        swayX = Mth.clamp(swayX + velX, -MAX_SWAY, MAX_SWAY);
        swayY = Mth.clamp(swayY + velY, -MAX_SWAY, MAX_SWAY);
    }

    @Override
    protected void renderInGui(ItemDisplayContext transformType, PoseStack poseStack,
                               MultiBufferSource bufferSource, int packedLight,
                               int packedOverlay, float partialTick) {
        // The GUI pass drives animation with partial tick fixed at 0 instead of the frame's value.
        super.renderInGui(transformType, poseStack, bufferSource, packedLight, packedOverlay, 0.0f);
    }

}
