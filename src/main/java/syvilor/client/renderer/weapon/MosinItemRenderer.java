/*
 * Renders the Mosin rifle item with GeckoLib. Each call first stores the stack in a static field
 * and sets mount bone visibility on both the main and icon models, so the mount texture layers of
 * both renderers read the stack being drawn. Contexts other than first person get a fixed pose:
 * GUI, ground and frame are drawn by a separate icon renderer, and third-person hands by the main
 * model, with static flags on MosinItemModel set only around that draw. First person stacks an ADS
 * blend, spring-lagged look sway kept per weapon slot, movement lean, walk bob, breathing, lean,
 * wall retract, recoil, and jump and fall motion, then draws the gun and a side-specific arm model
 * under that pose. onDraw and resetSway reset the shared spring state.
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
import syvilor.client.model.weapon.WeaponModBones;
import syvilor.client.model.weapon.mosin.MosinArmAnimatable;
import syvilor.client.model.weapon.mosin.MosinFppArmModel;
import syvilor.client.model.weapon.mosin.MosinIconAnimatable;
import syvilor.client.model.weapon.mosin.MosinIconModel;
import syvilor.client.model.weapon.mosin.MosinItemModel;
import syvilor.client.renderer.weaponmod.MountTextureLayer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.firearm.MosinItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class MosinItemRenderer extends GeoItemRenderer<MosinItem> {

    /** The stack being rendered; captured in {@link #renderByItem} and read
     *  by the mount texture layers. */
    private static ItemStack currentMosinStack = ItemStack.EMPTY;

    /**
     * The layer takes its stack from the static field rather than the bone, because the field is
     * only written at the start of renderByItem.
     */
    public MosinItemRenderer() {
        super(new MosinItemModel());
        // Mount variant texture for the current stack.
        addRenderLayer(new MountTextureLayer<>(
                this, bone -> currentMosinStack));
    }

    /**
     * Each array has one entry per weapon slot, indexed by getActiveSlotIndex (1 for ON_BACK,
     * otherwise 0), so switching slots keeps a separate spring state for each slot.
     */
    private static final float[] targetX = {0f, 0f}, targetY = {0f, 0f};
    private static final float[] swayX = {0f, 0f}, swayY = {0f, 0f};
    private static final float[] velX = {0f, 0f}, velY = {0f, 0f};
    /**
     * NaN marks that no previous look angle exists, which makes the next updateSway only record
     * the angles instead of reading a large delta.
     */
    private static final float[] lastYaw = {Float.NaN, Float.NaN}, lastPitch = {Float.NaN, Float.NaN};

    /**
     * Per update the target becomes target*0.90 - delta*0.15, and the spring pulls sway toward it
     * with stiffness 0.12 and damping 0.50; both target and sway are clamped to plus or minus 10.
     */
    private static final float INPUT_SCALE = 0.15f;
    private static final float TARGET_DECAY = 0.90f;
    private static final float STIFFNESS = 0.12f;
    private static final float DAMPING = 0.50f;
    private static final float MAX_SWAY = 10f;

    // Micro-breath drift.
    private static final float BREATH_FREQ = 0.22f;  // Hz
    private static final float BREATH_AMP = 1.5f;    // MC degrees, peak
    // ADS damping multipliers — hipfire applies breath/sway at factor 1.0;
    // fully-aimed multiplies both factors by these. Low value = rock-steady.
    private static final float ADS_SWAY_MULT = 0.05f;    // 5% of hipfire sway
    private static final float ADS_BREATH_MULT = 0.025f;  // 2.5% of hipfire breath

    /**
     * Smoothed walking strength from 0 to 1, eased 8% of the way toward its target on each
     * first-person render.
     */
    private static float walkSmooth = 0f;
    private static final float WALK_SMOOTH = 0.08f;
    private static final float WALK_FREQ = 3.2f;
    private static final float WALK_AMP_Y = 4.0f;    // vertical bob
    private static final float WALK_AMP_X = 0.8f;    // lateral bob + roll

    // ── Action-lean — strafe ──
    private static float strafeSmooth = 0f;
    /**
     * Fraction of the remaining gap closed per render; a target of 1 is about 65% reached after 10
     * renders.
     */
    private static final float STRAFE_SMOOTH = 0.1f;
    private static final float STRAFE_TILT  = 4f;  // ZRot deg
    private static final float STRAFE_TRANS = 0.012f;

    // ── Action-lean — forward-only ──
    private static float forwardSmooth = 0f;
    private static final float FORWARD_SMOOTH = 0.08f;
    private static final float FORWARD_TILT  = 2f;  // XRot deg
    private static final float FORWARD_TRANS = 0.008f;

    // ── Action-lean — sprint ──
    private static float sprintSmooth = 0f;
    private static final float SPRINT_SMOOTH = 0.0f;
    private static final float SPRINT_LOWER_Y = -0.00f;
    private static final float SPRINT_TILT_X  = 0f;
    private static final float SPRINT_TILT_Z  = 0f;
    private static final float SPRINT_BOB_MULT = 0f;

    // ── Ground / frame transforms ──
    private static final float  GROUND_POS_X = -1.4f;
    private static final float  GROUND_POS_Y = 0.2f;
    private static final float  GROUND_POS_Z = 1.5f;
    private static final float GROUND_ROT_Y = 0.0f;
    private static final float GROUND_ROT_X = 90.0f;
    private static final float GROUND_ROT_Z = -90.0f;

    private static final float GROUND_SCALE = 1.0f;

    // ── FP arm renderers (per character side, lazy) ──────────────────────────

    private static GeoItemRenderer<MosinArmAnimatable> BEAR_ARM;
    private static GeoItemRenderer<MosinArmAnimatable> USEC_ARM;

    /**
     * The returned renderer ignores the stack it is given and always renders its own arm-animation
     * stack, created on first use.
     */
    private static GeoItemRenderer<MosinArmAnimatable> makeArmRenderer(MosinFppArmModel model) {
        return new GeoItemRenderer<MosinArmAnimatable>(model) {
            private ItemStack armStack;
            @Override public void renderByItem(ItemStack stack, ItemDisplayContext ctx,
                                                PoseStack pose, MultiBufferSource buf,
                                                int light, int overlay) {
                if (armStack == null) {
                    armStack = new ItemStack(ModItems.MOSIN_ARM_ANIM.get());
                }
                super.renderByItem(armStack, ctx, pose, buf, light, overlay);
            }
        };
    }

    /**
     * BEAR_ARM and USEC_ARM are always assigned together, so checking one covers both; the two
     * differ only in geometry and texture and share one animation file.
     */
    private static void ensureArmRenderers() {
        if (BEAR_ARM != null) return;
        BEAR_ARM = makeArmRenderer(new MosinFppArmModel(
                ResourceLocation.fromNamespaceAndPath(
                        "syvilor",
                        "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath(
                        "syvilor",
                        "textures/model/uniform/bear/bearstandard.png"),
                ResourceLocation.fromNamespaceAndPath(
                        "syvilor",
                        "animations/weapon/mosin.animation.json")));
        USEC_ARM = makeArmRenderer(new MosinFppArmModel(
                ResourceLocation.fromNamespaceAndPath(
                        "syvilor",
                        "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath(
                        "syvilor",
                        "textures/model/uniform/usec/usecstandard.png"),
                ResourceLocation.fromNamespaceAndPath(
                        "syvilor",
                        "animations/weapon/mosin.animation.json")));
    }

    /**
     * Returns null while no character data is loaded, and the first-person path then draws the gun
     * without arms.
     */
    private static GeoItemRenderer<MosinArmAnimatable> getArmRenderer() {
        CharacterData chd = ClientPlayerData.getCharacter();
        if (chd == null) return null;
        ensureArmRenderers();
        return chd.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    /* Icon renderer for GUI and ground contexts; always renders the
     * dedicated icon stack. */
    private static final GeoItemRenderer<MosinIconAnimatable> ICON_RENDERER;
    static {
        // Like the arm renderers, this one swaps in its own icon-animation stack, so the real
        // rifle stack reaches its mount layer only through currentMosinStack.
        ICON_RENDERER = new GeoItemRenderer<MosinIconAnimatable>(new MosinIconModel()) {
            private ItemStack iconStack;
            @Override
            public void renderByItem(ItemStack stack, ItemDisplayContext context,
                                     PoseStack poseStack, MultiBufferSource bufferSource,
                                     int packedLight, int packedOverlay) {
                if (iconStack == null) {
                    iconStack = new ItemStack(ModItems.MOSIN_ICON_ANIM.get());
                }
                super.renderByItem(iconStack, context, poseStack, bufferSource,
                        packedLight, packedOverlay);
            }
        };
        ICON_RENDERER.addRenderLayer(
                new MountTextureLayer<>(
                        ICON_RENDERER, bone -> currentMosinStack));
    }

    // Per-weapon ADS transform. Iron sights use the first set; the scoped
    // set applies when a scope sits in the rings.
    private static final float ADS_IRON_X = -0.744f;
    private static final float ADS_IRON_Y = -2.080f;
    private static final float ADS_IRON_Z = 0.000f;
    /**
     * The scoped position sits 0.34 further along Z and 0.065 lower than the iron-sight position.
     */
    private static final float ADS_SCOPED_X = -0.741f;
    private static final float ADS_SCOPED_Y = -2.145f;
    private static final float ADS_SCOPED_Z = 0.340f;

    /** Last captured muzzle position / direction; null until set. */
    public static volatile Vec3 lastMuzzlePos = null;
    public static volatile Vec3 lastMuzzleDir = null;
    /** Tick at which lastMuzzle was captured; -1 until set. */
    public static volatile long lastMuzzleTick = -1L;

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Every return path pops this push before leaving.
        poseStack.pushPose();

        // Expose the current stack to the mount texture layers, in every context.
        currentMosinStack = stack;
        // Apply mount-mod bone visibility once per render pass, on both the
        // main model and the icon model.
        WeaponModBones.applyMountBone(
                this.getGeoModel(), stack);
        // Set on the icon model as well because GUI, ground and frame draws go through
        // ICON_RENDERER rather than this model.
        WeaponModBones.applyMountBone(
                ICON_RENDERER.getGeoModel(), stack);

        // All contexts except the two first-person hands are handled here and return early.
        if (context != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND && context != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            if (context == ItemDisplayContext.GUI) {
                // The flag is read by the model during the draw below and cleared right after it.
                MosinItemModel.isGuiRender = true;
                poseStack.translate(-1.0f, -0.3f, 0.0f);
                poseStack.mulPose(Axis.YP.rotationDegrees(0.0f));
                poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0f));
                poseStack.scale(0.6f, 0.6f, 0.6f);
            } else if (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
                // Ground / frame contexts use the icon model state too.
                MosinItemModel.isGuiRender = true;
                poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            } else {
                // Third-person hands are the only non-first-person case drawn by this renderer's
                // own model.
                MosinItemModel.isHeldRender = true;
                poseStack.translate(0.6f, 0.7f, 0.9f);
                poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0f));
            }
            boolean isGui = context == ItemDisplayContext.GUI;
            boolean isHeldChain = context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
            // True for GUI and for every context other than the third-person hands, matching the
            // branches that set isGuiRender.
            boolean isIconCall = isGui || !isHeldChain;
            if (isIconCall) {
                ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            } else {
                super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            }
            MosinItemModel.isGuiRender = false;
            MosinItemModel.isHeldRender = false;
            poseStack.popPose();
            return;
        }

        // Partial tick between 20 Hz game ticks, used to interpolate values that only update per
        // tick.
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        // ADS amount interpolated from the previous and current smoothed values; 0 gives the
        // hipfire pose and 1 the full aim pose.
        float ads = Mth.lerp(
                partial,
                ClientFirearmHandler.adsSmoothPrev,
                ClientFirearmHandler.adsSmooth);
        // Per-weapon ADS table — scoped values when a scope is mounted.
        boolean mosinHasSightMount = WeaponModBones.hasScopeInRings(stack);
        // hasScopeInRings picks which of the two ADS offset sets is used.
        float adsX = mosinHasSightMount ? ADS_SCOPED_X : ADS_IRON_X;
        float adsY = mosinHasSightMount ? ADS_SCOPED_Y : ADS_IRON_Y;
        float adsZ = mosinHasSightMount ? ADS_SCOPED_Z : ADS_IRON_Z;

        // Hipfire origin blended toward the ADS transform.
        poseStack.translate(
                Mth.lerp(ads, -0.5f, adsX),
                Mth.lerp(ads, -2.3f, adsY),
                Mth.lerp(ads, -0.2f, adsZ));

        // Sway/bob and breath fade toward their ADS multipliers; sway is
        // additionally scaled by the weapon's skill sway factor.
        float adsSwayFactor = Mth.lerp(ads, 1.0f, ADS_SWAY_MULT);
        // At full ADS the factor is 0.05 times swayScale, so every motion multiplied by it below
        // shrinks to 5% of its hipfire size.
        adsSwayFactor *= ClientFirearmHandler.swayScale(stack);
        final float adsBreathFactor  = Mth.lerp(ads, 1.0f, ADS_BREATH_MULT);

        final int sIdx = getActiveSlotIndex();
        final Minecraft mcRef = Minecraft.getInstance();
        // Without a player, all look- and movement-driven motion is skipped, but retract, recoil
        // and fall effects still apply.
        if (mcRef.player != null) {
            // Sway — spring-lagged mouse look.
            updateSway(sIdx, mcRef.player.getYRot(), mcRef.player.getXRot());
            // Sway is in degrees; it moves the gun 0.003 per degree, rolls it at 40% and turns it
            // by the full amount.
            float swayX_lag = swayX[sIdx], swayY_lag = swayY[sIdx];
            poseStack.translate(
                    swayX_lag * 0.003f * adsSwayFactor,
                    swayY_lag * 0.003f * adsSwayFactor,
                    0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(swayX_lag * 0.4f * adsSwayFactor)); // roll
            poseStack.mulPose(Axis.YP.rotationDegrees(swayX_lag * adsSwayFactor));  // yaw
            poseStack.mulPose(Axis.XP.rotationDegrees(swayY_lag * adsSwayFactor));  // pitch

            // ── Strafe / forward lean ──
            // Velocity split into strafe and forward components relative to
            // the look direction.
            float pYaw = (float) Math.toRadians(mcRef.player.getYRot());
            Vec3 vel = mcRef.player.getDeltaMovement();
            // Rotates world velocity into the player's frame; at yaw 0 strafe is vel.x and forward
            // is vel.z.
            float velStrafe = (float) (vel.x * Math.cos(pYaw) + vel.z * Math.sin(pYaw));
            float velForward = (float) (-vel.x * Math.sin(pYaw) + vel.z * Math.cos(pYaw));
            // Scaling by 8 and clamping means a speed of 0.125 per tick or more gives the full
            // lean.
            float sTarget = Mth.clamp(velStrafe * 8f, -1f, 1f);
            strafeSmooth  = Mth.lerp(STRAFE_SMOOTH, strafeSmooth, sTarget);
            float pTarget = Mth.clamp(velForward * 8f, -1f, 1f);
            forwardSmooth  = Mth.lerp(FORWARD_SMOOTH, forwardSmooth, pTarget);

            poseStack.translate(strafeSmooth * STRAFE_TRANS * adsSwayFactor,
                    0f,
                    -forwardSmooth * FORWARD_TRANS * adsSwayFactor);
            poseStack.mulPose(Axis.ZP.rotationDegrees(
                    -strafeSmooth  * STRAFE_TILT  * adsSwayFactor));
            poseStack.mulPose(Axis.XP.rotationDegrees(
                    forwardSmooth  * FORWARD_TILT  * adsSwayFactor));

            boolean sprintTgt = mcRef.player.isSprinting();
            sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth,
                    sprintTgt ? 1f : 0f);
            // Smoothed walk magnitude.
            float wT = Math.abs(mcRef.player.walkDist - mcRef.player.walkDistO);
            walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth,
                    Mth.clamp(wT * 20f, 0f, 1f));
            // Walk bob scales toward SPRINT_BOB_MULT while sprinting.
            float sprintBobMult = 1f + sprintSmooth * (SPRINT_BOB_MULT - 1f);

            // Walk sway + vertical bob.
            float walkPhase = Mth.lerp(partial,
                    mcRef.player.walkDistO, mcRef.player.walkDist) * WALK_FREQ;
            float P = (float)Math.sin(walkPhase) * WALK_AMP_Y * walkSmooth * sprintBobMult * adsSwayFactor;
            // Lateral roll runs at 1.5 times the vertical bob frequency, so the two do not line up
            // on every step.
            float RY = (float)Math.sin(walkPhase * 1.5f) * WALK_AMP_X * walkSmooth * sprintBobMult * adsSwayFactor;
            poseStack.translate(RY*0.03f, P*0.01f, 0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(RY));

            // ── Sprint lower + tilt ──
            poseStack.translate(
                    0f,
                    sprintSmooth   * SPRINT_LOWER_Y,
                    0f);

            poseStack.mulPose(Axis.XP.rotationDegrees(sprintSmooth   * SPRINT_TILT_X));
            poseStack.mulPose(Axis.ZP.rotationDegrees(sprintSmooth   * SPRINT_TILT_Z));

            // ── Micro-breath drift.
            float breathT = MosinItemModel.animTick / 20f;
            float shX = (float)Math.sin(breathT * BREATH_FREQ * 6.2831855f) * BREATH_AMP * adsBreathFactor;
            float shY = (float)Math.sin(breathT * BREATH_FREQ * 6.2831855f * 0.62f + 1.1f) * BREATH_AMP * 0.3f * adsBreathFactor;
            poseStack.translate(shY * 0.008f, shX * 0.008f, 0f);
            poseStack.mulPose(Axis.XP.rotationDegrees(shX));
            poseStack.mulPose(Axis.ZP.rotationDegrees(shY));

            // Lean offset/roll. With a scope mounted it fades out as ADS
            // comes in.
            float leanSmooth = LeanClientData.getRenderSmooth(partial);
            // Near-zero lean is skipped to avoid needless transforms.
            if (Math.abs(leanSmooth) > 0.001f) {
                // With a scope mounted, lean fades linearly and is gone at full ADS; iron sights
                // keep the full lean.
                float adsLeanF = mosinHasSightMount ? (1f - ads) : 1f;
                poseStack.translate(-leanSmooth * 0.05f * adsLeanF, leanSmooth * 0.012f * adsLeanF, 0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-leanSmooth * 1.5f * adsLeanF));
            }
        }

        // Wall-proximity — lerp across the smoothed retract value.
        float rt = Mth.lerp(
                partial,
                ClientFirearmHandler.wallRetractPrev,
                ClientFirearmHandler.wallRetract);
        // At full retract the gun drops 0.08, moves 0.35 along Z and pitches back 90 degrees.
        if (rt > 0.001f) {
            poseStack.translate(0f, -rt * 0.08f, rt * 0.35f);
            poseStack.mulPose(Axis.XP.rotationDegrees(-rt * 90f));
        }

        float hk = ClientFirearmHandler.modelHKick;
        float vk = ClientFirearmHandler.modelVPitch;
        // Recoil below 0.1 on both axes is ignored; the Z push is scaled by adsSwayFactor, while
        // the yaw and the doubled pitch are not.
        if (Math.abs(hk) > 0.1f || Math.abs(vk) > 0.1f) {
            poseStack.translate(0f, 0f, vk * 0.10f * adsSwayFactor);
            poseStack.mulPose(Axis.YP.rotationDegrees(hk));
            poseStack.mulPose(Axis.XP.rotationDegrees(vk * 2f));
        }

        // ── Jump/land squat + sway ──
        float jls = ClientFirearmHandler.jumpLandSway;
        // Jump and landing squat: small lift and pitch that grow linearly with the value.
        if (Math.abs(jls) > 0.001f) {
            poseStack.translate(0f, jls * 0.008f, jls * 0.004f);
            poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
        }

        // ── Landing roll ──
        float lrm = ClientFirearmHandler.landingRoll;
        if (Math.abs(lrm) > 0.001f) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(lrm * 0.6f));
        }

        // ── Fall sway + lateral drift ──
        float fsSway = ClientFirearmHandler.fallSway;
        if (Math.abs(fsSway) > 0.001f) {
            // Sines at different speeds give an organic drift; the partial
            // tick smooths the 20Hz sampling.
            double fsT = (ClientAnimClock.tick + partial) * 0.08;
            // Three sines at unrelated rates and offsets drive X, Y and Z drift, and a fourth
            // drives the roll, all scaled by fallSway.
            float px = (float)Math.sin(fsT * 2.3 + 0.7) * fsSway * 0.030f;
            float py = (float)Math.sin(fsT * 1.9 + 1.1) * fsSway * 0.020f;
            poseStack.translate(px, py, (float)Math.sin(fsT * 3.1 + 2.3) * fsSway * 0.015f);
            poseStack.mulPose(Axis.ZP.rotationDegrees((float)Math.sin(fsT * 2.5) * fsSway * 0.15f));
        }

        // Inner push so the consumable scale affects only the gun, not the arms drawn afterwards.
        poseStack.pushPose();
        FirearmRenderVisibility.applyConsumableScale(poseStack);
        // The model reads this flag only during this draw.
        MosinItemModel.isFppRender = true;
        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        MosinItemModel.isFppRender = false;
        poseStack.popPose();

        // The arms share the full accumulated first-person pose, so they move with every sway and
        // kick applied above.
        GeoItemRenderer<MosinArmAnimatable> arm = getArmRenderer();
        if (arm != null) {
            poseStack.pushPose();
            arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            poseStack.popPose();
        }

        // Matches the push at the top of renderByItem.
        poseStack.popPose();
    }

    @Override
    public void renderCubesOfBone(PoseStack poseStack,
                                  GeoBone geoBone,
                                  VertexConsumer buffer,
                                  int packedLight, int packedOverlay, int colour) {
        super.renderCubesOfBone(poseStack, geoBone, buffer, packedLight, packedOverlay, colour);
    }


    /**
     * Clears both slots; the NaN angles make the next updateSway re-seed from the current view
     * instead of reading a jump in the angles.
     */
    public static void resetSway() {
        for (int i = 0; i < 2; i++) { targetX[i] = 0f; targetY[i] = 0f; velX[i] = 0f; velY[i] = 0f; swayX[i] = 0f; swayY[i] = 0f; lastYaw[i] = Float.NaN; lastPitch[i] = Float.NaN; }
        sprintSmooth = 0f; forwardSmooth = 0f; strafeSmooth = 0f; walkSmooth = 0f;
    }

    /** Resets sway state and starts the sway from a draw offset. */
    public static void onDraw() {
        // The first updateSway after the reset only records angles and returns, so the frame right
        // after a draw shows sway of -20 and 3; from the next update on, sway is clamped to plus
        // or minus 10 as the spring pulls it back toward the target.
        resetSway();
        for (int i = 0; i < 2; i++) { swayY[i] = -20f; swayX[i] = 3f; }
    }

    /**
     * With no character loaded this falls back to slot 0.
     */
    private static int getActiveSlotIndex() {
        CharacterData chd = ClientPlayerData.getCharacter();
        if (chd == null) return 0;
        return chd.getActiveWeaponSlot() == EquipmentSlotType.ON_BACK ? 1 : 0;
    }

    private static void updateSway(int idx, float yaw, float pitch) {
        // Derive sway from player mouse look delta.
        // Target lags yaw (gun trails) then pulls back. Spring chases target.
        if (Float.isNaN(lastYaw[idx])) { lastYaw[idx] = yaw; lastPitch[idx] = pitch; return; }
        // Wrapping keeps a turn across the ±180 seam small, for example from 179 to -179 gives 2
        // rather than -358; pitch uses the plain difference.
        float dy = Mth.wrapDegrees(yaw - lastYaw[idx]);
        float dp = pitch - lastPitch[idx];
        lastYaw[idx] = yaw; lastPitch[idx] = pitch;

        // Target accumulates camera delta (negative = lags behind turn) and
        // gently decays each frame.
        targetX[idx] = Mth.clamp(targetX[idx] * TARGET_DECAY - dy * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY[idx] = Mth.clamp(targetY[idx] * TARGET_DECAY - dp * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);

        // Spring pulls sway toward target with damping.
        velX[idx] += (-STIFFNESS * (swayX[idx] - targetX[idx])) - DAMPING * velX[idx];
        velY[idx] += (-STIFFNESS * (swayY[idx] - targetY[idx])) - DAMPING * velY[idx];

        swayX[idx] = Mth.clamp(swayX[idx] + velX[idx], -MAX_SWAY, MAX_SWAY);
        swayY[idx] = Mth.clamp(swayY[idx] + velY[idx], -MAX_SWAY, MAX_SWAY);
    }
}
