/*
 * Draws the MP133 shotgun for every item display context. First person gets a layered procedural
 * pose, the gun model, then a side-specific arm model. Third person uses the live gun model, and
 * all other contexts use a shared static icon model. Before drawing, bone visibility is set from
 * the magazine state. Static spring, smoothing and muzzle fields are shared across calls and
 * instances: onDraw and resetSway seed them, renderByItem advances them once per first person
 * frame, and renderCubesOfBone publishes the world-space muzzle that other client code reads.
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
import syvilor.client.model.weapon.mp133.MP133ArmAnimatable;
import syvilor.client.model.weapon.mp133.MP133FppArmModel;
import syvilor.client.model.weapon.mp133.MP133IconAnimatable;
import syvilor.client.model.weapon.mp133.MP133IconModel;
import syvilor.client.model.weapon.mp133.MP133ItemModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.MP133Item;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class MP133ItemRenderer extends GeoItemRenderer<MP133Item> {

    // --------------------------------------------------------------------------
    //   procedural sway state, one entry per weapon slot
    //   (index 0 = hip/hotbar, 1 = ON_BACK)
    // --------------------------------------------------------------------------

    private static final float[] targetX = {0f, 0f}, targetY = {0f, 0f};
    private static final float[] swayX   = {0f, 0f}, swayY   = {0f, 0f};
    private static final float[] velX    = {0f, 0f}, velY    = {0f, 0f};
    /**
     * NaN means no previous look sample, so the next updateSway call only records yaw and pitch
     * instead of treating the jump from zero as a turn.
     */
    private static final float[] lastYaw   = {Float.NaN, Float.NaN};
    private static final float[] lastPitch = {Float.NaN, Float.NaN};

    // =========================================================================
    //   camera sway spring
    // =========================================================================
    private static final float INPUT_SCALE  = 0.15f;

    /**
     * Each update multiplies the target by 0.9, so an input left alone falls to about 0.35 of its
     * value after ten updates.
     */
    private static final float TARGET_DECAY = 0.90f;
    /**
     * Spring constants for updateSway: stiffness pulls sway toward the target, and damping removes
     * half the velocity on every update.
     */
    private static final float STIFFNESS    = 0.12f;
    private static final float DAMPING      = 0.5f;
    /**
     * Bounds both the target and the sway to -10..10 after every update.
     */
    private static final float MAX_SWAY     = 10f;
    /**
     * The breath phase uses t = animTick / 20, so one full cycle takes t advancing by 1 / 0.22,
     * about 4.55, which is roughly 91 animTick units.
     */
    private static final float BREATH_FREQ = 0.22f;
    private static final float BREATH_AMP  = 1.5f;

    // sway / breathing multipliers while fully aimed down sights
    private static final float ADS_SWAY_MULT = 0.05f;
    /**
     * At full ADS the sway scale drops to 5% and breathing to 2.5% of their hip values; between
     * hip and ADS both are lerped by the ads weight.
     */
    private static final float ADS_BREATH_MULT = 0.025f;

    // =========================================================================
    //   walk bob, driven by walkDist / walkDistO
    // =========================================================================
    /** smoothed walking intensity, 0..1 */
    private static float walkSmooth = 0f;
    /**
     * Each first person render moves walkSmooth 8% of the way toward the current walk intensity.
     */
    private static final float WALK_SMOOTH = 0.08f;

    /**
     * Bob phase is the interpolated walkDist times 3.2, so one vertical bob cycle covers about
     * 1.96 units of walkDist.
     */
    private static final float WALK_FREQ  = 3.2f;
    private static final float WALK_AMP_Y = 4.0f;
    private static final float WALK_AMP_X = 0.8f;

    // =========================================================================
    //   strafe and forward movement tilt
    // =========================================================================
    /** smoothed sideways velocity, -1..1 */
    private static float strafeSmooth = 0f;
    /**
     * Each render moves strafeSmooth 10% of the way toward the clamped sideways speed.
     */
    private static final float STRAFE_SMOOTH = 0.1f;

    /**
     * Roll is applied negated, so a positive strafeSmooth rolls the gun the opposite way from its
     * translation.
     */
    private static final float STRAFE_TILT = 4.0f;    // degrees of roll at full strafe
    private static final float STRAFE_TRANS = 0.012f;

    /** smoothed forward velocity, -1..1 */
    private static float forwardSmooth = 0f;
    private static final float FORWARD_SMOOTH = 0.08f;

    /**
     * Pitch tilt and depth shift at full forward speed, scaled by the sway scale like the strafe
     * terms.
     */
    private static final float FORWARD_TILT = 2.0f;
    private static final float FORWARD_TRANS = 0.008f;

    // =========================================================================
    //   sprint pose
    // =========================================================================
    /** smoothed sprint intensity, 0..1 */
    private static float sprintSmooth = 0f;
    /**
     * sprintSmooth is lerped toward 1 or 0 by this factor on each render, and the sprint offsets
     * and bob multiplier below are weighted by it.
     */
    private static final float SPRINT_SMOOTH   = 0.0f;
    private static final float SPRINT_LOWER_Y  = -0.0f;
    private static final float SPRINT_TILT_X   = 0.0f;
    private static final float SPRINT_TILT_Z   = 0.0f;
    private static final float SPRINT_BOB_MULT = 0.0f;

    // =========================================================================
    //   first person gun offset
    // =========================================================================
    private static final float GUN_OFFSET_X = 0.0f;
    private static final float GUN_OFFSET_Y = -0.0f;
    private static final float GUN_OFFSET_Z = 0.0f;

    // =========================================================================
    //   dropped item transform
    // =========================================================================
    private static final float GROUND_POS_X = -1.4f;
    private static final float GROUND_POS_Y = 0.2f;
    private static final float GROUND_POS_Z = 1.5f;
    private static final float GROUND_ROT_Y = 0.0f;
    private static final float GROUND_ROT_X = 90.0f;
    private static final float GROUND_ROT_Z = -90.0f;
    private static final float GROUND_SCALE = 1.0f;

    // =========================================================================
    //   reload tilt
    // =========================================================================
    private static final float RELOAD_TILT_DEG = 20.0f;
    /** ticks used to ease the reload tilt in and out */
    private static final long  RELOAD_TILT_EASE_TICKS = 5L;

    /**
     * Scaled by the reload tilt weight and applied identically to the gun and the arms, so the two
     * stay aligned while tilting.
     */
    private static final float RELOAD_TILT_OFFSET_X = -0.5f;
    private static final float RELOAD_TILT_OFFSET_Y = 0.5f;
    private static final float RELOAD_TILT_OFFSET_Z = -0.3f;
    private static final float RELOAD_TILT_ROT_OFFSET_X = 0.0f;
    private static final float RELOAD_TILT_ROT_OFFSET_Y = 0.0f;
    private static final float RELOAD_TILT_ROT_OFFSET_Z = 0.0f;

    // =========================================================================
    //   first person arm renderers, created lazily per side
    // =========================================================================
    private static GeoItemRenderer<MP133ArmAnimatable> BEAR_ARM;
    private static GeoItemRenderer<MP133ArmAnimatable> USEC_ARM;

    /**
     * Wraps the arm model in a renderer that ignores the stack it is given and always draws its
     * own cached arm stack. The arm animation therefore runs on a separate item from the gun.
     */
    private static GeoItemRenderer<MP133ArmAnimatable> makeArmRenderer(MP133FppArmModel model) {
        return new GeoItemRenderer<>(model) {
            private ItemStack armStack;
            @Override
            public void renderByItem(ItemStack is, ItemDisplayContext ctx,
                                     PoseStack ps, MultiBufferSource buf, int light, int overlay) {
                // The arm stack is created on first render rather than at construction, and then
                // reused for every frame.
                if (armStack == null) {
                    armStack = new ItemStack(ModItems.MP133_ARM_ANIM.get());
                }
                super.renderByItem(armStack, ctx, ps, buf, light, overlay);
            }
        };
    }

    /**
     * Only BEAR_ARM is checked because both fields are assigned in the same call.
     */
    private static void ensureArmRenderers() {
        if (BEAR_ARM != null) return;
        BEAR_ARM = makeArmRenderer(new MP133FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/bear/bearstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mp133.animation.json")));
        USEC_ARM = makeArmRenderer(new MP133FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/usec/usecstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mp133.animation.json")));
    }

    public MP133ItemRenderer() {
        super(new MP133ItemModel());
    }

    /**
     * One static icon renderer is shared by all instances, and like the arm renderers it draws its
     * own cached icon stack instead of the incoming one.
     */
    private static final GeoItemRenderer<MP133IconAnimatable> ICON_RENDERER = new GeoItemRenderer<>(new MP133IconModel()) {
        private ItemStack iconStack;
        @Override
        public void renderByItem(ItemStack is, ItemDisplayContext ctx,
                                 PoseStack ps, MultiBufferSource buf, int light, int overlay) {
            if (iconStack == null) {
                iconStack = new ItemStack(ModItems.MP133_ICON_ANIM.get());
            }
            super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
        }
    };

    /**
     * Returns null when no character is loaded, so first person then draws the gun without arms;
     * otherwise BEAR picks the bear arms and any other side the USEC arms.
     */
    private static GeoItemRenderer<MP133ArmAnimatable> getArmRenderer() {
        CharacterData ch = ClientPlayerData.getCharacter();
        if (ch == null) return null;
        ensureArmRenderers();
        return ch.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The model reads the current stack during rendering; the non-first-person path clears it
        // again at the end.
        MP133ItemModel.currentStack = stack;
        // The outer push is popped either just before the first person return or at the end of the
        // method.
        poseStack.pushPose();

        //   first person

        if (context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {

            // The partial tick is used to interpolate the ADS, walk, lean, retract, fall and
            // reload values between client ticks.
            float partial = Minecraft.getInstance().getTimer()
                    .getGameTimeDeltaPartialTick(true);

            // aim down sights offset
            float ads = Mth.lerp(partial,
                    ClientFirearmHandler.adsSmoothPrev,
                    ClientFirearmHandler.adsSmooth);
            // ADS shift lerped by the ads weight: at ads 0 it is zero, and at ads 0.5 the x shift
            // is -0.4225.
            poseStack.translate(
                    Mth.lerp(ads, 0f, -0.845f),
                    Mth.lerp(ads, 0f, 0.035f),
                    Mth.lerp(ads, 0f, -0.18f));

            // base hip / ADS placement
            poseStack.translate(
                    Mth.lerp(ads, -0.6f,  0.05f),
                    Mth.lerp(ads, -2.2f, -2.2f),
                    -0.6f
            );
            poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(ads,  0f,  0f)));
            // At full ADS the gun is yawed by -1 degree; the X rotation lerps between equal values
            // and so never changes.
            poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(ads, -0f,  -1f)));
            poseStack.scale(1.0f, 1.0f, 1.0f);

            // sway and bob are scaled down while aiming
            float swayT = ClientFirearmHandler.swayScale(stack);
            swayT *= Mth.lerp(ads, 1f, ADS_SWAY_MULT);
            float breathFactor = Mth.lerp(ads, 1f, ADS_BREATH_MULT);

            // Each weapon slot keeps its own spring state, so switching slots does not carry one
            // gun's sway into the other.
            int slotIdx = getActiveSlotIndex();
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                // The spring steps once per first person render, so its speed follows the render
                // call rate.
                updateSway(slotIdx, mc.player.getYRot(), mc.player.getXRot());

                // camera sway
                poseStack.translate(
                        swayX[slotIdx] * 0.003f * swayT,
                        swayY[slotIdx] * 0.003f * swayT,
                        0f);
                // The sway offsets are small translations plus rotations; roll uses 0.4 of the
                // horizontal sway, while yaw and pitch use the full values.
                poseStack.mulPose(Axis.ZP.rotationDegrees(swayX[slotIdx] * 0.4f * swayT));
                poseStack.mulPose(Axis.YP.rotationDegrees(swayX[slotIdx] * swayT));
                poseStack.mulPose(Axis.XP.rotationDegrees(swayY[slotIdx] * swayT));

                // world velocity projected onto the player's strafe / forward axes
                float yawRad = (float) Math.toRadians(mc.player.getYRot());
                Vec3 vel = mc.player.getDeltaMovement();
                float strafeSpeed = (float) (vel.x * Math.cos(yawRad)
                        + vel.z * Math.sin(yawRad));
                float fwdSpeed    = (float) (-vel.x * Math.sin(yawRad)
                        + vel.z * Math.cos(yawRad));
                // The speeds are multiplied by 8 and clamped, so 0.125 blocks per tick or more
                // counts as full strafe or full forward movement.
                strafeSmooth = Mth.lerp(STRAFE_SMOOTH, strafeSmooth,
                        Mth.clamp(strafeSpeed * 8f, -1f, 1f));
                forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth,
                        Mth.clamp(fwdSpeed * 8f, -1f, 1f));

                poseStack.translate(strafeSmooth * STRAFE_TRANS * swayT, 0f, -forwardSmooth * FORWARD_TRANS * swayT);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth * STRAFE_TILT * swayT));
                poseStack.mulPose(Axis.XP.rotationDegrees(forwardSmooth * FORWARD_TILT * swayT));

                boolean sprinting = mc.player.isSprinting();
                sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth, sprinting ? 1f : 0f);

                // walk bob
                walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth,
                        Mth.clamp(Math.abs(
                                mc.player.walkDist - mc.player.walkDistO) * 20f, 0f, 1f));
                float sprintBobMult = Mth.lerp(sprintSmooth, 1f, SPRINT_BOB_MULT);
                // Interpolating walkDist by the partial tick keeps the bob phase continuous
                // between ticks.
                float interpWalkDist = Mth.lerp(partial,
                        mc.player.walkDistO, mc.player.walkDist);
                float walkPhase = interpWalkDist * WALK_FREQ;
                float walkY = (float) Math.sin(walkPhase)
                        * WALK_AMP_Y * walkSmooth * sprintBobMult * swayT;
                // The side bob runs at 1.5 times the vertical frequency, so the two motions drift
                // in and out of phase.
                float walkX = (float) Math.sin(walkPhase * 1.5f)
                        * WALK_AMP_X * walkSmooth * sprintBobMult * swayT;

                poseStack.translate(walkX * 0.03f, walkY * 0.01f, 0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(walkX));

                // sprint pose
                poseStack.translate(0f, sprintSmooth * SPRINT_LOWER_Y, 0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(sprintSmooth * SPRINT_TILT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(sprintSmooth * SPRINT_TILT_Z));

                // breathing
                float t = MP133ItemModel.animTick / 20f;
                float bobY = (float) Math.sin(t * BREATH_FREQ * Mth.TWO_PI)
                        * BREATH_AMP * breathFactor;
                // The horizontal breath uses 0.62 of the frequency, a phase offset of 1.1 and 30%
                // of the amplitude, so it does not move in lockstep with the vertical breath.
                float bobX = (float) Math.sin(t * BREATH_FREQ * Mth.TWO_PI * 0.62f + 1.1f)
                        * BREATH_AMP * 0.3f * breathFactor;

                poseStack.translate(bobX * 0.008f, bobY * 0.008f, 0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(bobY));
                poseStack.mulPose(Axis.ZP.rotationDegrees(bobX));

                float lean = LeanClientData.getRenderSmooth(partial);
                // Lean below 0.001 in magnitude is skipped so an idle pose gets no near-zero
                // transforms.
                if (Math.abs(lean) > 0.001f) {
                    poseStack.translate(-lean * 0.05f, lean * 0.012f, 0f);
                    poseStack.mulPose(Axis.ZP.rotationDegrees(-lean * 1.5f));
                }
            }

            // wall retract
            float retract = Mth.lerp(partial, ClientFirearmHandler.wallRetractPrev,
                    ClientFirearmHandler.wallRetract);
            if (retract > 0.001f) {
                poseStack.translate(0f, -retract * 0.08f,
                        retract * 0.35f);
                poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90f));
            }

            // jump / landing sway
            float jls = ClientFirearmHandler.jumpLandSway;
            if (Math.abs(jls) > 0.001f) {
                poseStack.translate(0f, jls * 0.008f, jls * 0.004f);
                poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
            }
            float lr = ClientFirearmHandler.landingRoll;
            if (Math.abs(lr) > 0.001f) {
                poseStack.mulPose(Axis.ZP.rotationDegrees(lr * 0.6f));
            }
            // falling sway
            float fs = ClientFirearmHandler.fallSway;
            if (Math.abs(fs) > 0.001f) {
                double ft = (ClientAnimClock.tick + partial) * 0.08;
                poseStack.translate(
                        (float) Math.sin(ft * 2.3 + 0.7) * fs * 0.03f,
                        (float) Math.sin(ft * 1.9 + 1.1) * fs * 0.02f,
                        (float) Math.sin(ft * 3.1 + 2.3) * fs * 0.015f);
                poseStack.mulPose(
                        Axis.ZP.rotationDegrees((float) Math.sin(ft * 2.5) * fs * 0.15f));
            }

            // reload tilt weight: eases in at the chain start and out before the window end
            // unless another reload is chained
            long reloadNow = ClientAnimClock.tick;
            float reloadTiltT = 0f;
            if (reloadNow >= MP133Item.reloadChainStartTick && reloadNow < MP133Item.reloadWindowEndTick) {
                long easeInEnd = MP133Item.reloadChainStartTick + RELOAD_TILT_EASE_TICKS;
                long easeOutStart = MP133Item.reloadWindowEndTick - RELOAD_TILT_EASE_TICKS;
                if (reloadNow < easeInEnd) {
                    reloadTiltT = Mth.clamp((reloadNow - MP133Item.reloadChainStartTick + partial) / RELOAD_TILT_EASE_TICKS, 0f, 1f);
                } else if (!MP133Item.reloadChaining && reloadNow >= easeOutStart) {
                    reloadTiltT = Mth.clamp((MP133Item.reloadWindowEndTick - reloadNow - partial) / RELOAD_TILT_EASE_TICKS, 0f, 1f);
                } else {
                    reloadTiltT = 1f;
                }
            }

            // This inner push limits the gun-only offset, reload tilt and consumable scale to the
            // gun, so the arms start from the shared pose.
            poseStack.pushPose();

            poseStack.translate(0f, -GUN_OFFSET_Y, 0f);

            if (reloadTiltT > 0f) {
                poseStack.translate(reloadTiltT * RELOAD_TILT_OFFSET_X, reloadTiltT * RELOAD_TILT_OFFSET_Y, reloadTiltT * RELOAD_TILT_OFFSET_Z);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-reloadTiltT * RELOAD_TILT_DEG));
                poseStack.mulPose(Axis.XP.rotationDegrees(reloadTiltT * RELOAD_TILT_ROT_OFFSET_X));
                poseStack.mulPose(Axis.YP.rotationDegrees(reloadTiltT * RELOAD_TILT_ROT_OFFSET_Y));
                poseStack.mulPose(Axis.ZP.rotationDegrees(reloadTiltT * RELOAD_TILT_ROT_OFFSET_Z));
            }

            FirearmRenderVisibility.applyConsumableScale(poseStack);

            // flag lets renderCubesOfBone capture the muzzle position only in first person
            MP133ItemModel.isFppRender = true;
            super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            MP133ItemModel.isFppRender = false;

            poseStack.popPose();

            // The arms are drawn after the gun pose is popped, so they get the shared pose plus
            // their own copy of the reload tilt, but not the gun offset or the consumable scale.
            GeoItemRenderer<MP133ArmAnimatable> arm = getArmRenderer();
            if (arm != null) {
                poseStack.pushPose();
                // same reload tilt as the gun
                if (reloadTiltT > 0f) {
                    poseStack.translate(reloadTiltT * RELOAD_TILT_OFFSET_X, reloadTiltT * RELOAD_TILT_OFFSET_Y, reloadTiltT * RELOAD_TILT_OFFSET_Z);
                    poseStack.mulPose(Axis.ZP.rotationDegrees(-reloadTiltT * RELOAD_TILT_DEG));
                    poseStack.mulPose(Axis.XP.rotationDegrees(reloadTiltT * RELOAD_TILT_ROT_OFFSET_X));
                    poseStack.mulPose(Axis.YP.rotationDegrees(reloadTiltT * RELOAD_TILT_ROT_OFFSET_Y));
                    poseStack.mulPose(Axis.ZP.rotationDegrees(reloadTiltT * RELOAD_TILT_ROT_OFFSET_Z));
                }
                arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
                poseStack.popPose();
            }

            poseStack.popPose();
            // The first person path returns early and skips the magazine bone toggling and the
            // icon logic below.
            return;
        }

        //   third person
        if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            // Third person sets only the held flag and is the one path here that draws with this
            // renderer's live model.
            MP133ItemModel.isHeldRender = true;
            poseStack.translate(0.6f, 0.7f, 0.9f);
            poseStack.mulPose(Axis.YP.rotationDegrees(0f));
            poseStack.mulPose(Axis.XP.rotationDegrees(90f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(-90f));
            poseStack.scale(1.0f, 1.0f, 1.0f);
        }

        //   inventory icon
        else if (context == ItemDisplayContext.GUI) {
            MP133ItemModel.isGuiRender = true;
            poseStack.translate(0.6f, -1.7f, 0.0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(-90f));
            poseStack.mulPose(Axis.XP.rotationDegrees(-90f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(90f));
            poseStack.scale(1.2f, 1.2f, 1.2f);
        }

        //   ground and other contexts
        else {
            // The fallback branch sets the same GUI flag as the icon path before applying the
            // ground transform.
            MP133ItemModel.isGuiRender = true;
            poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
            poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
            poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
            poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
            poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
        }

        // everything except third person uses the static icon model
        boolean isIconContext = context == ItemDisplayContext.GUI
                || (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
        // Bone visibility is set on whichever model is about to draw: "mag" is hidden when no
        // magazine is loaded, and "no_empty" is hidden when the magazine is empty.
        if (stack.getItem() instanceof FirearmItem kit) {
            boolean magHidden = !kit.hasMagazineLoaded(stack);
            boolean magAmmoEmpty = kit.isMagazineEmpty(stack);
            GeoModel<?> iconOrLiveModel = isIconContext ? ICON_RENDERER.getGeoModel() : getGeoModel();
            iconOrLiveModel.getBone("mag").ifPresent(b -> b.setHidden(magHidden));
            iconOrLiveModel.getBone("no_empty").ifPresent(b -> b.setHidden(magAmmoEmpty));
        }

        if (isIconContext) {
            ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        } else {
            super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        }

        // The flags and stack are reset after each non-first-person render so that the next render
        // starts from false or null.
        MP133ItemModel.isGuiRender = false;
        MP133ItemModel.isHeldRender = false;
        MP133ItemModel.currentStack = null;
        poseStack.popPose();
    }

    //   last first person muzzle position and direction in world space
    public static volatile Vec3 lastMuzzlePos = null;
    public static volatile Vec3 lastMuzzleDir = null;
    public static volatile long lastMuzzleTick = -1L;

    // =========================================================================
    //   captures the muzzle from the visible "centerbullet" bone while
    //   rendering in first person
    // =========================================================================
    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone,
                                  VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
        // The bone is drawn first; the capture below only reads the pose matrix and never changes
        // the draw.
        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);

        // Only the bone named "centerbullet" is captured, only during the first person gun pass,
        // and only while that bone is visible.
        if (!"centerbullet".equals(bone.getName()) || !MP133ItemModel.isFppRender) return;
        if (bone.isHidden()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.gameRenderer == null || mc.level == null) return;
        Matrix4f m = poseStack.last().pose();
        Camera cam = mc.gameRenderer.getMainCamera();

        // bone translation is camera relative; rotate it into world orientation
        Vector3f offset = new Vector3f(m.m30(), m.m31(), m.m32());
        cam.rotation().transform(offset);

        // barrel points along model -Z
        Vector3f dir = new Vector3f(0, 0, -1);
        m.transformDirection(dir);
        // A near-zero direction cannot be normalized, so in that case the last stored direction is
        // kept while the position and tick are still updated.
        if (dir.lengthSquared() > 1.0e-6f) {
            dir.normalize();
            cam.rotation().transform(dir);
            lastMuzzleDir = new Vec3(dir.x, dir.y, dir.z).normalize();
        }

        lastMuzzlePos = new Vec3(cam.getPosition().x + offset.x,
                                 cam.getPosition().y + offset.y,
                                 cam.getPosition().z + offset.z);
        lastMuzzleTick = ClientAnimClock.tick;
    }

    /**
     * Seeding the last yaw and pitch with NaN makes the next update only record the look angles,
     * so any camera change while reset is not taken as a turn.
     */
    public static void resetSway() {
        for (int i = 0; i < 2; i++) {
            swayX[i] = 0f; swayY[i] = 0f;
            velX[i] = 0f; velY[i] = 0f;
            targetX[i] = 0f; targetY[i] = 0f;
            lastYaw[i] = Float.NaN; lastPitch[i] = Float.NaN;
        }
        sprintSmooth = 0f;
        forwardSmooth = 0f;
        strafeSmooth = 0f;
        walkSmooth = 0f;
    }

    /**
     * Example: the first update after this only seeds the look angles, so swayY stays -20 for that
     * frame. On the next update the velocity becomes about 0.12 * 20 = 2.4, giving -17.6, which
     * the clamp raises to -10.
     */
    public static void onDraw() {
        // start from an offset pose so the spring swings the gun into place
        resetSway();
        for (int i = 0; i < 2; i++) {
            swayX[i] = 3f;
            swayY[i] = -20f;
        }
    }

    // =========================================================================
    //   sway helpers
    // =========================================================================

    private static int getActiveSlotIndex() {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return 0;
        return character.getActiveWeaponSlot() == EquipmentSlotType.ON_BACK ? 1 : 0;
    }

    /**
     * Example: with no earlier target, turning 10 degrees in one step gives targetX = -1.5. The
     * spring then accelerates swayX toward that target while damping halves the velocity on every
     * call.
     */
    private static void updateSway(int i, float yaw, float pitch) {
        if (Float.isNaN(lastYaw[i])) {
            lastYaw[i]   = yaw;
            lastPitch[i] = pitch;
            return;
        }

        // Yaw is wrapped so that going from 179 to -179 gives a delta of 2 degrees rather than
        // -358; pitch is left unwrapped because player pitch stays within -90..90.
        float dy = Mth.wrapDegrees(yaw   - lastYaw[i]);
        float dp = pitch - lastPitch[i];
        lastYaw[i]   = yaw;
        lastPitch[i] = pitch;

        // target follows the look delta and decays back to zero
        targetX[i] = Mth.clamp(targetX[i] * TARGET_DECAY - dy  * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY[i] = Mth.clamp(targetY[i] * TARGET_DECAY - dp  * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);

        velX[i] += -STIFFNESS * (swayX[i] - targetX[i]) - DAMPING * velX[i];
        velY[i] += -STIFFNESS * (swayY[i] - targetY[i]) - DAMPING * velY[i];

        // Sway is clamped after integration, but velocity is not, so the spring can remain pressed
        // against the bound for a few calls.
        swayX[i] = Mth.clamp(swayX[i] + velX[i],  -MAX_SWAY, MAX_SWAY);
        swayY[i] = Mth.clamp(swayY[i] + velY[i],  -MAX_SWAY, MAX_SWAY);
    }

    // GUI rendering ignores the partial tick
    @Override
    protected void renderInGui(ItemDisplayContext transformType, PoseStack poseStack,
                               MultiBufferSource bufferSource, int packedLight, int packedOverlay,
                               float partialTick) {
        // The incoming partial tick is replaced with 0 before the GUI render.
        super.renderInGui(transformType, poseStack, bufferSource, packedLight, packedOverlay, 0f);
    }
}
