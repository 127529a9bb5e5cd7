/*
 * Draws the MP443 pistol item with GeckoLib in every display context. In first person it builds a
 * pose from the interpolated aim progress. It then layers camera-driven spring sway, strafe and
 * forward lean, walk bob, breathing, lean, wall retract, recoil, jump/land roll and fall sway,
 * mostly read from ClientFirearmHandler. It draws the gun and then a faction arm model under the
 * same transform. Other contexts set magazine bone visibility from the stack and apply a fixed
 * pose. They then draw either a separate icon model or the live model. Sway state is static,
 * shared by every instance, advanced once per first-person draw and cleared by resetSway or
 * onDraw.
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
import syvilor.client.model.weapon.m9a3.M9A3ArmAnimatable;
import syvilor.client.model.weapon.m9a3.M9A3FppArmModel;
import syvilor.client.model.weapon.m9a3.MP443IconAnimatable;
import syvilor.client.model.weapon.m9a3.MP443IconModel;
import syvilor.client.model.weapon.m9a3.MP443ItemModel;
import syvilor.items.ModItems;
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

public class MP443ItemRenderer extends GeoItemRenderer<M9A3Item> {

    // ── Sway state ─────────────────────────────────────────────────────────────
    private static float targetX = 0, targetY = 0;
    /**
     * swayX/swayY is the displayed offset in degrees; it chases targetX/targetY through a spring,
     * with velX/velY as its velocity.
     */
    private static float swayX = 0, swayY = 0;
    private static float velX = 0, velY = 0;
    /**
     * NaN means there is no previous sample, so the first updateSway call only records the angles
     * instead of reading a full yaw as one huge turn.
     */
    private static float lastYaw = Float.NaN, lastPitch = Float.NaN;

    /**
     * Each degree of turn pushes the target 0.15 the opposite way, so a 10° yaw gives -1.5. The
     * target keeps 90% per update, the spring closes 12% of the gap and drops half the velocity,
     * and both target and sway are held within ±10.
     */
    private static final float INPUT_SCALE = 0.15f;
    private static final float TARGET_DECAY = 0.90f;
    private static final float STIFFNESS    = 0.12f;
    private static final float DAMPING      = 0.50f;
    private static final float MAX_SWAY     = 10f;

    /**
     * The breathing wave runs 0.22 cycles per unit of animTick/20 with a 1.5° amplitude; full aim
     * cuts sway to 5% and breathing to 2.5%.
     */
    private static final float BREATH_FREQ     = 0.22f;
    private static final float BREATH_AMP      = 1.5f;
    private static final float ADS_SWAY_MULT   = 0.05f;
    private static final float ADS_BREATH_MULT = 0.025f;

    /**
     * Eases 8% per draw toward a 0..1 value for how fast the walk distance is growing, so the bob
     * fades in and out instead of snapping.
     */
    private static float walkSmooth = 0f;
    private static final float WALK_SMOOTH = 0.08f;
    private static final float WALK_FREQ  = 3.2f, WALK_AMP_Y = 4f, WALK_AMP_X = 0.8f;

    /**
     * Strafe and forward values ease toward lateral and longitudinal speed clamped to ±1; TILT is
     * degrees and TRANS is units at a full value of 1.
     */
    private static float strafeSmooth = 0f;
    private static final float STRAFE_SMOOTH = 0.10f, STRAFE_TILT = 4.0f, STRAFE_TRANS = 0.012f;

    private static float forwardSmooth = 0f;
    private static final float FORWARD_SMOOTH = 0.08f, FORWARD_TILT = 2.0f, FORWARD_TRANS = 0.008f;

    // ── Sprint pose — disabled: all values set to 0 ──────────────────────────
    private static float sprintSmooth = 0f;
    /**
     * With a zero lerp factor sprintSmooth keeps its reset value of 0, so every sprint offset
     * below multiplies to 0 and the bob multiplier stays 1.
     */
    private static final float SPRINT_SMOOTH   = 0f;
    private static final float SPRINT_LOWER_Y  = -0f;
    private static final float SPRINT_TILT_X   = 0f;
    private static final float SPRINT_TILT_Z   = 0f;
    private static final float SPRINT_BOB_MULT = 0f;

    // ── First-person weapon transform ─────────────────────────────────────────
    private static final float ADS_X = -0.855f, ADS_Y = 0.085f, ADS_Z = -0.18f;
    /**
     * ADS_X/Y/Z is an extra shift that fades in with aim. The HIP/ADS pairs are interpolated
     * endpoints, and the tilt pair is applied to both pitch and yaw.
     */
    private static final float HIP_POS_X = -0.65f, HIP_POS_Y = -2.25f;
    private static final float ADS_POS_X =  0.05f, ADS_POS_Y = -2.21f;
    private static final float FPP_POS_Z = -0.1f;
    private static final float HIP_TILT = -10f, ADS_TILT = -1.5f;
    /**
     * All zero, so the inner push around the gun draw mainly keeps the consumable scale off the
     * arm.
     */
    private static final float GUN_OFFSET_X = 0.0f;
    private static final float GUN_OFFSET_Y = -0.0f;
    private static final float GUN_OFFSET_Z = 0f;

    // ── GUI / Held / Ground ────────────────────────────────────────────────────
    private static final float GUI_POS_X = -2.1f, GUI_POS_Y = -0.2f, GUI_POS_Z = 0.0f;
    /**
     * Each of the three poses turns 90° about X and then -90° about Z to lay the model on its
     * side.
     */
    private static final float GUI_ROT_Y = 0f, GUI_ROT_X = 90f, GUI_ROT_Z = -90f;
    private static final float GUI_SCALE = 1.3f;

    private static final float TPP_POS_X = 0.6f, TPP_POS_Y = 0.7f, TPP_POS_Z = 0.9f;
    private static final float TPP_ROT_Y = 0f, TPP_ROT_X = 90f, TPP_ROT_Z = -90f;
    private static final float TPP_SCALE = 1.0f;

    private static final float GROUND_POS_X = -1.4f, GROUND_POS_Y = 0.2f, GROUND_POS_Z = 1.5f;
    private static final float GROUND_ROT_Y = 0f, GROUND_ROT_X = 90f, GROUND_ROT_Z = -90f;
    private static final float GROUND_SCALE = 1.0f;

    // ── FPP Arm renderers (lazy singletons) ───────────────────────────────────
    private static GeoItemRenderer<M9A3ArmAnimatable> BEAR_ARM;
    /**
     * Built on first need and shared by all instances; both stay null until armRenderer finds a
     * character.
     */
    private static GeoItemRenderer<M9A3ArmAnimatable> USEC_ARM;

    /**
     * The wrapper ignores the stack it is given and always draws a cached M9A3_ARM_ANIM stack,
     * created on the first draw when the item registry is ready.
     */
    private static GeoItemRenderer<M9A3ArmAnimatable> makeArmRenderer(M9A3FppArmModel model) {
        return new GeoItemRenderer<M9A3ArmAnimatable>(model) {
            private ItemStack armStack;
            @Override
            public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
                    MultiBufferSource buf, int light, int overlay) {
                if (armStack == null) armStack = new ItemStack(ModItems.M9A3_ARM_ANIM.get());
                super.renderByItem(armStack, ctx, ps, buf, light, overlay);
            }
        };
    }

    /**
     * Both renderers are assigned together, so checking BEAR_ARM alone is enough. They share the
     * M9A3 animation and differ only in geometry and texture.
     */
    private static void ensureArmRenderers() {
        if (BEAR_ARM != null) return;
        BEAR_ARM = makeArmRenderer(new M9A3FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/bear/bearstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/m9a3.animation.json")));
        USEC_ARM = makeArmRenderer(new M9A3FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/usec/usecstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/m9a3.animation.json")));
    }

    public MP443ItemRenderer() {
        super(new MP443ItemModel());
    }

    // ── Icon renderer used for GUI and ground contexts ─────────────────────────
    private static final GeoItemRenderer<MP443IconAnimatable> ICON_RENDERER =
            new GeoItemRenderer<MP443IconAnimatable>(new MP443IconModel()) {
        // Uses the same substitution as the arm renderer, drawing a cached MP443_ICON_ANIM stack
        // whatever stack is passed in.
        private ItemStack iconStack;
        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
                MultiBufferSource buf, int light, int overlay) {
            if (iconStack == null) iconStack = new ItemStack(ModItems.MP443_ICON_ANIM.get());
            super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
        }
    };

    private GeoItemRenderer<MP443IconAnimatable> iconRenderer() { return ICON_RENDERER; }

    /**
     * Returns null while no character data is loaded, so no arm is drawn. Any side other than BEAR
     * gets the USEC arm.
     */
    private GeoItemRenderer<M9A3ArmAnimatable> armRenderer() {
        CharacterData ch = ClientPlayerData.getCharacter();
        if (ch == null) return null;
        ensureArmRenderers();
        return ch.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context,
                              PoseStack poseStack, MultiBufferSource bufferSource,
                              int packedLight, int packedOverlay) {
        // Set before any drawing so the model can read the stack; only the non-first-person branch
        // clears it afterwards.
        MP443ItemModel.currentStack = stack;
        poseStack.pushPose();

        if (context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {

            float gunPartial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
            // 0 is hip fire and 1 is fully aimed. With prev 0.4, current 0.6 and partial 0.5 this
            // gives 0.5.
            float ads = Mth.lerp(gunPartial, ClientFirearmHandler.adsSmoothPrev, ClientFirearmHandler.adsSmooth);

            // At ads 0.5 the first shift is (-0.4275, 0.0425, -0.09), the second is (-0.3, -2.23,
            // -0.1), and both tilts are -5.75°.
            poseStack.translate(Mth.lerp(ads, 0f, ADS_X), Mth.lerp(ads, 0f, ADS_Y), Mth.lerp(ads, 0f, ADS_Z));
            poseStack.translate(Mth.lerp(ads, HIP_POS_X, ADS_POS_X), Mth.lerp(ads, HIP_POS_Y, ADS_POS_Y), FPP_POS_Z);
            poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(ads, HIP_TILT, ADS_TILT)));
            poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(ads, HIP_TILT, ADS_TILT)));

            // At full aim this falls to 0.05, so sway, strafe, walk bob and recoil push all shrink
            // to about 5%.
            float adsFactor = Mth.lerp(ads, 1f, ADS_SWAY_MULT);
            // Per-gun sway scale
            adsFactor *= ClientFirearmHandler.swayScale(stack);
            float breathFactor = Mth.lerp(ads, 1f, ADS_BREATH_MULT);

            Minecraft mc = Minecraft.getInstance();
            // Without a player every motion in this block is skipped, but wall retract, recoil,
            // jump/land and fall sway below still apply.
            if (mc.player != null) {
                updateSway(mc.player.getYRot(), mc.player.getXRot());
                // Sway is in degrees: each degree shifts the gun 0.003 and rolls it 0.4°.
                poseStack.translate(swayX * 0.003f * adsFactor, swayY * 0.003f * adsFactor, 0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(swayX * 0.4f * adsFactor));
                poseStack.mulPose(Axis.YP.rotationDegrees(swayX * adsFactor));
                poseStack.mulPose(Axis.XP.rotationDegrees(swayY * adsFactor));

                float yawRad = (float) Math.toRadians(mc.player.getYRot());
                Vec3  vel    = mc.player.getDeltaMovement();
                // Rotates world velocity by the player yaw into side and forward parts. After ×8
                // and a clamp, 0.125 per tick already gives full tilt.
                float strafe  = (float)(vel.x * Math.cos(yawRad) + vel.z * Math.sin(yawRad));
                float forward = (float)(-vel.x * Math.sin(yawRad) + vel.z * Math.cos(yawRad));
                strafeSmooth  = Mth.lerp(STRAFE_SMOOTH,  strafeSmooth,  Mth.clamp(strafe  * 8f, -1f, 1f));
                forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth, Mth.clamp(forward * 8f, -1f, 1f));
                poseStack.translate(strafeSmooth * STRAFE_TRANS * adsFactor, 0f, -forwardSmooth * FORWARD_TRANS * adsFactor);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth  * STRAFE_TILT * adsFactor));
                poseStack.mulPose(Axis.XP.rotationDegrees( forwardSmooth * FORWARD_TILT * adsFactor));

                // Sprint detection — all sprint multipliers are 0, disabled
                boolean sprinting = mc.player.isSprinting();
                sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth, sprinting ? 1f : 0f);

                // Walk bob — sprintBobMult shrinks it when sprinting (sprint bob = 0)
                float walkDelta = Math.abs(mc.player.walkDist - mc.player.walkDistO);
                walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth, Mth.clamp(walkDelta * 20f, 0f, 1f));
                float sprintBobMult = 1f + sprintSmooth * (SPRINT_BOB_MULT - 1f);
                float interpWalkDist = Mth.lerp(gunPartial, mc.player.walkDistO, mc.player.walkDist);
                // The phase follows interpolated walk distance rather than time, so standing still
                // freezes the bob. The sideways wave runs 1.5× faster.
                float phase = interpWalkDist * WALK_FREQ;
                float wY = (float)Math.sin(phase)          * WALK_AMP_Y * walkSmooth * sprintBobMult * adsFactor;
                float wX = (float)Math.sin(phase * 1.5f)   * WALK_AMP_X * walkSmooth * sprintBobMult * adsFactor;
                poseStack.translate(wX * 0.03f, wY * 0.01f, 0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(wX));

                poseStack.translate(0f, sprintSmooth * SPRINT_LOWER_Y, 0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(sprintSmooth * SPRINT_TILT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(sprintSmooth * SPRINT_TILT_Z));

                // The second wave runs at 0.62 of the rate, offset by 1.1 rad and at 30%
                // amplitude, so the two axes do not move in step.
                float t  = MP443ItemModel.animTick / 20f;
                float bY = (float)Math.sin(t * BREATH_FREQ * (2f * (float) Math.PI))               * BREATH_AMP * breathFactor;
                float bX = (float)Math.sin(t * BREATH_FREQ * (2f * (float) Math.PI) * 0.62f + 1.1f) * BREATH_AMP * 0.3f * breathFactor;
                poseStack.translate(bX * 0.008f, bY * 0.008f, 0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(bY));
                poseStack.mulPose(Axis.ZP.rotationDegrees(bX));

                float lean = LeanClientData.getRenderSmooth(gunPartial);
                if (Math.abs(lean) > 0.001f) {
                    poseStack.translate(-lean * 0.05f, lean * 0.012f, 0f);
                    poseStack.mulPose(Axis.ZP.rotationDegrees(-lean * 1.5f));
                }
            }

            // At full retract the gun drops 0.08, moves back 0.35 and pitches -90°, turning it
            // away from the wall.
            float retract = Mth.lerp(gunPartial, ClientFirearmHandler.wallRetractPrev, ClientFirearmHandler.wallRetract);
            if (retract > 0.001f) {
                poseStack.translate(0f, -retract * 0.08f, retract * 0.35f);
                poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90f));
            }

            float hk = ClientFirearmHandler.modelHKick;
            float vk = ClientFirearmHandler.modelVPitch;
            // Recoil is skipped until either value passes 0.1. Vertical kick pitches the gun and
            // pushes it back along Z, scaled by aim; horizontal kick yaws it 2° per unit.
            if (Math.abs(hk) > 0.1f || Math.abs(vk) > 0.1f) {
                poseStack.translate(0f, 0f, vk * 0.10f * adsFactor);
                poseStack.mulPose(Axis.YP.rotationDegrees(hk * 2.0f));
                poseStack.mulPose(Axis.XP.rotationDegrees(vk * 1.0f));
            }

            float jls = ClientFirearmHandler.jumpLandSway;
            if (Math.abs(jls) > 0.001f) {
                poseStack.translate(0f, jls * 0.008f, jls * 0.004f);
                poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
            }
            float lr = ClientFirearmHandler.landingRoll;
            if (Math.abs(lr) > 0.001f) {
                poseStack.mulPose(Axis.ZP.rotationDegrees(lr * 0.6f));
            }

            // ── Fall sway: independent sine waves on the translation axes and roll ──
            float fs = ClientFirearmHandler.fallSway;
            if (Math.abs(fs) > 0.001f) {
                // The amplitudes scale with fs, so the motion grows and fades with the fall
                // strength.
                double ft = (ClientAnimClock.tick + gunPartial) * 0.08;  // phase accumulator
                // Independent frequencies give a Lissajous path
                poseStack.translate(
                    (float)Math.sin(ft * 2.3 + 0.7) * fs * 0.030f,   // X drift
                    (float)Math.sin(ft * 1.9 + 1.1) * fs * 0.020f,   // Y drift
                    (float)Math.sin(ft * 3.1 + 2.3) * fs * 0.015f    // Z drift
                );
                // Roll scales with fall sway and wobbles independently
                poseStack.mulPose(Axis.ZP.rotationDegrees(
                    (float)Math.sin(ft * 2.5) * fs * 0.15f
                ));
            }

            // The inner push keeps the offset and consumable scale off the arm, which uses the
            // outer transform. isFppRender is true only for the gun draw.
            poseStack.pushPose();
            poseStack.translate(GUN_OFFSET_X, GUN_OFFSET_Y, GUN_OFFSET_Z);
            FirearmRenderVisibility.applyConsumableScale(poseStack);
            MP443ItemModel.isFppRender = true;
            super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            MP443ItemModel.isFppRender = false;
            poseStack.popPose();

            // Drawn after the pop so the arm shares the sway and recoil pose without the gun-only
            // scale.
            GeoItemRenderer<M9A3ArmAnimatable> arm = armRenderer();
            if (arm != null) arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);

        } else {
            // GUI / held / ground
            boolean isIconContext = (context == ItemDisplayContext.GUI)
                    || (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                        && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
            // The flags go on whichever model will draw and stay set on that shared model until
            // the next call. "mag" hides when no magazine is loaded, and "no_empty" hides when the
            // magazine is empty.
            if (stack.getItem() instanceof FirearmItem gun) {
                boolean magHidden = !gun.hasMagazineLoaded(stack);
                GeoModel<?> iconOrLiveModel = isIconContext ? iconRenderer().getGeoModel() : getGeoModel();
                iconOrLiveModel.getBone("mag").ifPresent(b -> b.setHidden(magHidden));
                boolean magAmmoEmpty = gun.isMagazineEmpty(stack);
                iconOrLiveModel.getBone("no_empty").ifPresent(b -> b.setHidden(magAmmoEmpty));
            }
            if (context == ItemDisplayContext.GUI) {
                MP443ItemModel.isGuiRender = true;
                poseStack.translate(GUI_POS_X, GUI_POS_Y, GUI_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GUI_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(GUI_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(GUI_ROT_Z));
                poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
            } else if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
                MP443ItemModel.isHeldRender = true;
                poseStack.translate(TPP_POS_X, TPP_POS_Y, TPP_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(TPP_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(TPP_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(TPP_ROT_Z));
                poseStack.scale(TPP_SCALE, TPP_SCALE, TPP_SCALE);
            } else {
                // Every remaining context takes the ground pose and also raises isGuiRender.
                MP443ItemModel.isGuiRender = true;
                poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            }

            if (isIconContext) {
                iconRenderer().renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            } else {
                super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            }
            // Cleared after the draw so a later first-person draw does not see GUI or held flags.
            MP443ItemModel.isGuiRender = false;
            MP443ItemModel.isHeldRender = false;
            MP443ItemModel.currentStack = null;
        }

        poseStack.popPose();
    }

    // ── Muzzle coordinate capture ──────────────────────────────────────────
    public static volatile Vec3  lastMuzzlePos  = null;
    /**
     * Volatile so values written on one thread are seen on another; null and -1 mean nothing has
     * been captured.
     */
    public static volatile Vec3  lastMuzzleDir  = null;
    public static volatile long  lastMuzzleTick = -1;

    /**
     * Delegates unchanged to GeckoLib's per-bone cube drawing.
     */
    @Override
    public void renderCubesOfBone(com.mojang.blaze3d.vertex.PoseStack poseStack, GeoBone bone,
                                  VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
    }

    /**
     * Resetting lastYaw to NaN makes the next updateSway only resample the view instead of
     * reacting to the jump since the last draw.
     */
    public static void resetSway() {
        swayX = swayY = targetX = targetY = velX = velY = 0f;
        lastYaw = lastPitch = Float.NaN;
        walkSmooth = sprintSmooth = strafeSmooth = forwardSmooth = 0;
    }

    /**
     * The first update after the reset only seeds the angles, so -20 shows for one frame. The next
     * update adds velocity 2.4 and clamps swayY to -10, and the spring then brings it back.
     */
    public static void onDraw() { resetSway(); swayY = -20f; swayX = 3f; }

    /**
     * Yaw change is wrapped, so 179° to -179° counts as 2°, not -358°. Pitch needs no wrap. The
     * target decays and takes the new input first, then velocity and position follow.
     */
    private static void updateSway(float yaw, float pitch) {
        if (Float.isNaN(lastYaw)) { lastYaw = yaw; lastPitch = pitch; return; }
        float dy = Mth.wrapDegrees(yaw - lastYaw);
        float dp = pitch - lastPitch;
        lastYaw = yaw; lastPitch = pitch;
        targetX = Mth.clamp(targetX * TARGET_DECAY - dy * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY = Mth.clamp(targetY * TARGET_DECAY - dp * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        velX += -STIFFNESS * (swayX - targetX) - DAMPING * velX;
        velY += -STIFFNESS * (swayY - targetY) - DAMPING * velY;
        swayX = Mth.clamp(swayX + velX, -MAX_SWAY, MAX_SWAY);
        swayY = Mth.clamp(swayY + velY, -MAX_SWAY, MAX_SWAY);
    }

    /**
     * Always passes 0 as the partial tick, so GUI animation ignores frame interpolation.
     */
    @Override
    protected void renderInGui(ItemDisplayContext transformType, PoseStack poseStack,
                                MultiBufferSource bufferSource, int packedLight, int packedOverlay,
                                float partialTick) {
        super.renderInGui(transformType, poseStack, bufferSource, packedLight, packedOverlay, 0f);
    }
}
