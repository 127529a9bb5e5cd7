/*
 * Renders the SKS item in every display context and records where its muzzle is during
 * first-person drawing. Contexts other than first-person get a fixed pose: GUI and non-hand
 * contexts draw a separate icon model, and third-person hands draw the full model. First-person
 * stacks many offsets onto the pose before drawing the weapon and then the side-specific arms: ADS
 * position, camera sway, movement tilt, walk bob, breathing, lean, wall retract, shot kick,
 * landing and fall shake. Sway springs and smoothed movement values live in static fields shared
 * by every instance, and the sway is kept per weapon slot. Static flags on SKSItemModel are set
 * around each draw so renderCubesOfBone only captures the muzzle while the first-person weapon is
 * being drawn.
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
import syvilor.client.model.weapon.sks.SKSArmAnimatable;
import syvilor.client.model.weapon.sks.SKSFppArmModel;
import syvilor.client.model.weapon.sks.SKSIconAnimatable;
import syvilor.client.model.weapon.sks.SKSIconModel;
import syvilor.client.model.weapon.sks.SKSItemModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.firearm.SKSItem;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class SKSItemRenderer extends GeoItemRenderer<SKSItem> {
    /**
     * Sway spring state, indexed by getActiveSlotIndex (0, or 1 for the ON_BACK slot), so each
     * slot keeps its own spring. targetX/targetY is where the spring is pulled, velX/velY its
     * speed and swayX/swayY the applied angle.
     */
    private static final float[] targetX = {0.0F, 0.0F};
    private static final float[] targetY = {0.0F, 0.0F};
    private static final float[] swayX = {0.0F, 0.0F};
    private static final float[] swayY = {0.0F, 0.0F};
    private static final float[] velX = {0.0F, 0.0F};
    private static final float[] velY = {0.0F, 0.0F};
    /**
     * NaN means no previous camera angle has been seen, so the next updateSway only records the
     * angles and moves nothing.
     */
    private static final float[] lastYaw = {Float.NaN, Float.NaN};
    private static final float[] lastPitch = {Float.NaN, Float.NaN};
    /**
     * Spring tuning used by updateSway: per call the target decays by TARGET_DECAY and gains the
     * angle change times INPUT_SCALE; STIFFNESS and DAMPING drive the spring; every target and
     * sway value is clamped to ±MAX_SWAY.
     */
    private static final float INPUT_SCALE = 0.15F;
    private static final float TARGET_DECAY = 0.9F;
    private static final float STIFFNESS = 0.12F;
    private static final float DAMPING = 0.5F;
    private static final float MAX_SWAY = 10.0F;
    
    /**
     * With breathT = animTick / 20, one vertical breath cycle spans 1 / 0.22 ≈ 4.5 units of
     * breathT, which is about 91 animTick.
     */
    private static final float BREATH_FREQ = 0.22F;
    private static final float BREATH_AMP = 1.5F;
    /**
     * At full aim the sway and movement effects drop to 5% and breathing to 2.5% of their hip-fire
     * size.
     */
    private static final float ADS_SWAY_MULT = 0.05F;
    private static final float ADS_BREATH_MULT = 0.025F;
    
    /**
     * Smoothed walking intensity from 0 to 1. It scales the walk bob so the bob fades in and out
     * instead of snapping.
     */
    private static float walkSmooth = 0.0F;
    private static final float WALK_SMOOTH = 0.08F;
    private static final float WALK_FREQ = 3.2F;
    private static final float WALK_AMP_Y = 4.0F;
    private static final float WALK_AMP_X = 0.8F;
    
    /**
     * Smoothed sideways and forward velocity, each clamped to ±1. They drive the tilt and shift of
     * the weapon in the horizontal plane.
     */
    private static float strafeSmooth = 0.0F;
    private static final float STRAFE_SMOOTH = 0.1F;
    private static final float STRAFE_TILT = 4.0F;
    private static final float STRAFE_TRANS = 0.012F;
    
    private static float forwardSmooth = 0.0F;
    private static final float FORWARD_SMOOTH = 0.08F;
    private static final float FORWARD_TILT = 2.0F;
    private static final float FORWARD_TRANS = 0.008F;
    
    private static float sprintSmooth = 0.0F;
    private static final float SPRINT_SMOOTH = 0.0F;
    private static final float SPRINT_LOWER_Y = -0.0F;
    private static final float SPRINT_TILT_X = 0.0F;
    private static final float SPRINT_TILT_Z = 0.0F;
    private static final float SPRINT_BOB_MULT = 0.0F;

    // Transform for non-GUI, non-hand display contexts (ground, frames, ...)
    private static final float GROUND_POS_X     = -8F;
    /**
     * Pose for display contexts that are neither GUI nor a hand; it is applied before the icon
     * model is drawn.
     */
    private static final float GROUND_POS_Y     = 2F;
    private static final float GROUND_POS_Z     = -3.5F;
    private static final float GROUND_ROT_Y     = 0F;
    private static final float GROUND_ROT_X     = -100F;
    private static final float GROUND_ROT_Z     = -90F;
    private static final float GROUND_SCALE     = 5F;

    // Arm renderers (bear/usec) used for the first-person arms.
    private static GeoItemRenderer<SKSArmAnimatable> BEAR_ARM;
    /**
     * Created together and lazily by ensureArmRenderers; both stay null until a character exists.
     */
    private static GeoItemRenderer<SKSArmAnimatable> USEC_ARM;

    public SKSItemRenderer() {
        super(new SKSItemModel());
    }

    // Icon model renderer (GUI and other display contexts).
    // No walk/recoil/ADS/sway/arms here, so the icon stays framed steady.
    private static final GeoItemRenderer<SKSIconAnimatable> ICON_RENDERER =
            new GeoItemRenderer<SKSIconAnimatable>(new SKSIconModel()) {
                // The incoming stack is ignored and a stack of the icon item is drawn instead, so
                // the icon model animates against its own item. The registry lookup happens on the
                // first render, not when this static field is initialised.
                private ItemStack iconStack;

                @Override
                public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
                        PoseStack poseStack, MultiBufferSource bufferSource,
                        int packedLight, int packedOverlay) {
                    if (this.iconStack == null) {
                        this.iconStack = new ItemStack(ModItems.SKS_ICON_ANIM.get());
                    }
                    super.renderByItem(this.iconStack, transformType, poseStack, bufferSource,
                            packedLight, packedOverlay);
                }
            };

    /**
     * Builds an arm renderer that, like the icon renderer, swaps the incoming stack for a lazily
     * made stack of the arm item. Each renderer holds its own stack.
     */
    private static GeoItemRenderer<SKSArmAnimatable> makeArmRenderer(SKSFppArmModel model) {
        return new GeoItemRenderer<SKSArmAnimatable>(model) {
            private ItemStack armStack;

            @Override
            public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
                    PoseStack poseStack, MultiBufferSource bufferSource,
                    int packedLight, int packedOverlay) {
                if (this.armStack == null) {
                    this.armStack = new ItemStack(ModItems.SKS_ARM_ANIM.get());
                }
                super.renderByItem(this.armStack, transformType, poseStack, bufferSource,
                        packedLight, packedOverlay);
            }
        };
    }

    /**
     * Only BEAR_ARM is checked because both renderers are assigned together on the same call. The
     * two differ only in geometry and texture and share the SKS animation file.
     */
    private static void ensureArmRenderers() {
        if (BEAR_ARM != null) return;
        BEAR_ARM = makeArmRenderer(new SKSFppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/bear/bearstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/sks.animation.json")));
        USEC_ARM = makeArmRenderer(new SKSFppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/usec/usecstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/sks.animation.json")));
    }

    /**
     * Returns null when no character data is loaded, and renderByItem then skips the arms. The
     * BEAR side gets the bear arms and any other side gets the USEC arms.
     */
    private static GeoItemRenderer<SKSArmAnimatable> getArmRenderer() {
        CharacterData cd = ClientPlayerData.getCharacter();
        if (cd == null) return null;
        ensureArmRenderers();
        return cd.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Published statically so the model can read the stack being drawn during this call.
        SKSItemModel.currentStack = stack;
        // Swap the muzzle (mount bone) before any render path so HUD/GUI and
        // third-person show the attached muzzle too, not just FPP.
        WeaponModBones.applySksMountBone(getGeoModel(), stack);
        // Keep the shared icon model's mount bone in sync (rendered further below).
        WeaponModBones.applySksMountBone(ICON_RENDERER.getGeoModel(), stack);
        // This outer push is popped in the finally block for non-first-person contexts and by the
        // last line of the method for first-person.
        poseStack.pushPose();

        // icon is true for GUI and for every context that is not a third-person hand, so the full
        // model is drawn only in third person.
        if (transformType != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && transformType != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            // Non-first-person: GUI and other display contexts use the icon model,
            // third-person hands use the full model.
            boolean icon = transformType == ItemDisplayContext.GUI
                || (transformType != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    && transformType != ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
            if (transformType == ItemDisplayContext.GUI) {
                SKSItemModel.isGuiRender = true;
                // Fixed GUI framing: shift, three axis rotations, then double size. The order
                // matters because each rotation acts in the frame left by the one before it.
                poseStack.translate(-0.7F, 3.8F, 0.0F);
                poseStack.mulPose(Axis.ZN.rotationDegrees(78.0F));
                poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0F));
                poseStack.scale(2.0F, 2.0F, 2.0F);
            } else if (transformType == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    || transformType == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
                SKSItemModel.isHeldRender = true;
                poseStack.translate(0.6F, 0.7F, 0.9F);
                poseStack.mulPose(Axis.XP.rotationDegrees(0F));
                poseStack.mulPose(Axis.ZP.rotationDegrees(0F));
            } else {
                // Non-hand contexts also set the GUI flag, so the model treats them like the GUI
                // render.
                SKSItemModel.isGuiRender = true;
                poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            }
            // The flags are cleared and the pose popped even if rendering throws, so a failed draw
            // cannot leave GUI or held mode switched on for later renders.
            try {
                if (icon) {
                    ICON_RENDERER.renderByItem(stack, transformType, poseStack,
                            bufferSource, packedLight, packedOverlay);
                } else {
                    super.renderByItem(stack, transformType, poseStack, bufferSource,
                            packedLight, packedOverlay);
                }
            } finally {
                SKSItemModel.isGuiRender = false;
                SKSItemModel.isHeldRender = false;
                poseStack.popPose();
            }
            return;
        }

        // --- first-person camera transform ---
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        // ads is the aim blend from 0 (hip) to 1 (aimed), interpolated by partial tick. For
        // example, ads = 0.5 shifts the weapon by (-0.615, -2.215, -0.1).
        float ads = Mth.lerp(partial, ClientFirearmHandler.adsSmoothPrev, ClientFirearmHandler.adsSmooth);

        // ADS: translate toward sights (right-hand weapon).
        poseStack.translate(
                Mth.lerp(ads, -0.5F, -0.73F),
                Mth.lerp(ads, -2.3F, -2.13F),
                Mth.lerp(ads, -0.2F, 0.0F)
        );

        // Example: at ads = 1 and a swayScale of 1, adsFactor is 0.05, so a 10° sway becomes 0.5°.
        float adsFactor = Mth.lerp(ads, 1.0F, ADS_SWAY_MULT);
        adsFactor *= ClientFirearmHandler.swayScale(stack);

        float breathFactor = Mth.lerp(ads, 1.0F, ADS_BREATH_MULT);

        int slotIdx = getActiveSlotIndex();
        Minecraft mc = Minecraft.getInstance();
        // Camera sway, movement, walk bob, breathing and lean need the player. The wall retract,
        // kick and fall effects below still apply without one.
        if (mc.player != null) {
            // player camera rotation tracking
            updateSway(slotIdx, mc.player.getYRot(), mc.player.getXRot());
            // camera turn lag displacement
            poseStack.translate(
                    swayX[slotIdx] * 0.003F * adsFactor,
                    swayY[slotIdx] * 0.003F * adsFactor, 0.0F
            );
            // camera turn slanted rotation
            poseStack.mulPose(Axis.ZP.rotationDegrees(swayX[slotIdx] * 0.4F * adsFactor));
            // Sway is applied as a small shift followed by roll, yaw and pitch. The roll uses 40%
            // of the horizontal sway.
            poseStack.mulPose(Axis.YP.rotationDegrees(swayX[slotIdx] * adsFactor));
            poseStack.mulPose(Axis.XP.rotationDegrees(swayY[slotIdx] * adsFactor));

            // weapon move with character move
            float yawRad = (float) Math.toRadians(mc.player.getYRot());
            Vec3 vel = mc.player.getDeltaMovement();
            // Rotates the world velocity into the player's frame by yaw. At yaw 0 the forward
            // value is vel.z and the strafe value is vel.x.
            float worldStrafe = (float) (vel.x * Math.cos(yawRad) + vel.z * Math.sin(yawRad));
            float worldForward = (float) (-vel.x * Math.sin(yawRad) + vel.z * Math.cos(yawRad));

            // Scaling by 8 means a velocity component of 0.125 or more saturates at ±1. Each frame
            // moves the smoothed value 10% (forward: 8%) toward that target.
            strafeSmooth = Mth.lerp(STRAFE_SMOOTH, strafeSmooth, Mth.clamp(worldStrafe * 8.0F, -1F, 1F));
            forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth, Mth.clamp(worldForward * 8.0F, -1F, 1F));

            // character horizon plane relative position and slant
            poseStack.translate(strafeSmooth * STRAFE_TRANS * adsFactor, 0.0F, -forwardSmooth * FORWARD_TRANS * adsFactor);
            poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth * STRAFE_TILT * adsFactor));
            poseStack.mulPose(Axis.XP.rotationDegrees(forwardSmooth * FORWARD_TILT * adsFactor));

            // sprint state smoothing
            boolean isSprinting = mc.player.isSprinting();
            sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth, isSprinting ? 1.0F : 0.0F);

            // The walk distance step times 20 is clamped to 0 to 1, so a step of 0.05 or more
            // counts as full walking.
            float walkDelta = Math.abs(mc.player.walkDist - mc.player.walkDistO);
            walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth, Mth.clamp(walkDelta * 20.0F, 0F, 1F));

            // walk bob scale while sprinting
            float sprintBobMult = 1.0F + sprintSmooth * (SPRINT_BOB_MULT - 1.0F);

            // walking bob animation
            float interpWalkDist = Mth.lerp(partial, mc.player.walkDistO, mc.player.walkDist);
            // The phase follows the interpolated distance walked rather than time, so the bob
            // pauses when the player stops and then fades as walkSmooth decays.
            float wPhase = interpWalkDist * WALK_FREQ;
            float wY = (float) Math.sin(wPhase) * WALK_AMP_Y * walkSmooth * sprintBobMult * adsFactor;
            // The horizontal bob runs at 1.5 times the vertical frequency. wX is also used as a
            // roll angle in degrees just below.
            float wX = (float) Math.sin(wPhase * 1.5F) * WALK_AMP_X * walkSmooth * sprintBobMult * adsFactor;

            
            poseStack.translate(wX * 0.03F, wY * 0.01F, 0.0F);
            poseStack.mulPose(Axis.ZP.rotationDegrees(wX));

            // sprint posture
            poseStack.translate(0.0F, sprintSmooth * SPRINT_LOWER_Y, 0.0F);
            poseStack.mulPose(Axis.XP.rotationDegrees(sprintSmooth * SPRINT_TILT_X));
            poseStack.mulPose(Axis.ZP.rotationDegrees(sprintSmooth * SPRINT_TILT_Z));

            // breathing animation
            float breathT = (SKSItemModel.animTick / 20.0F);
            // The breathing axes use different frequencies (the horizontal one at 0.62 times) and
            // a 1.1 rad phase offset, so they do not move in lockstep. Breathing is scaled by
            // breathFactor, so the weapon's swayScale does not affect it.
            float bY = (float) Math.sin(breathT * BREATH_FREQ * (float) Math.PI * 2.0F) * BREATH_AMP * breathFactor;
            float bX = (float) Math.sin(breathT * BREATH_FREQ * (float) Math.PI * 2.0F * 0.62F + 1.1F) * BREATH_AMP * 0.3F * breathFactor;

            poseStack.translate(bX * 0.008F, bY * 0.008F, 0.0F);
            poseStack.mulPose(Axis.XP.rotationDegrees(bY));
            poseStack.mulPose(Axis.ZP.rotationDegrees(bX));

            // character lean
            float leanRender = LeanClientData.getRenderSmooth(partial);
            // Lean is skipped when it is near zero. A positive lean shifts the weapon left and up
            // and rolls it by -1.5° per unit.
            if (Math.abs(leanRender) > 0.001F) {
                poseStack.translate(-leanRender * 0.05F, leanRender * 0.012F, 0.0F);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-leanRender * 1.5F));
            }
        }

        // --- first-person wall retract (weapon clips into the wall) ---
        float retract = Mth.lerp(partial,
                ClientFirearmHandler.wallRetractPrev,
                ClientFirearmHandler.wallRetract);
        // Example: at retract = 1 the weapon drops 0.08, moves 0.35 along +Z and pitches -90°. The
        // effect is skipped below 0.001.
        if (retract > 0.001F) {
            // push weapon down (-Y), forward (+Z) and tilt the barrel
            poseStack.translate(0.0F, -retract * 0.08F, retract * 0.35F);
            poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90.0F));
        }

        // --- horizontal / vertical model shock when shot ---
        float hk = ClientFirearmHandler.modelHKick;
        float vkick = ClientFirearmHandler.modelVPitch;
        // Kick is applied only when either value exceeds 0.1. Only the Z push is scaled by
        // adsFactor; both rotations are applied at full strength while aiming.
        if (Math.abs(hk) > 0.1F || Math.abs(vkick) > 0.1F) {
            poseStack.translate(0.0F, 0.0F, vkick * 0.10F * adsFactor);
            poseStack.mulPose(Axis.YP.rotationDegrees(hk));
            poseStack.mulPose(Axis.XP.rotationDegrees(vkick * 2.0F));
        }

        // --- jump / land sway ---
        float landSway = ClientFirearmHandler.jumpLandSway;
        if (Math.abs(landSway) > 0.001F) {
            poseStack.translate(0.0F, landSway * 0.008F, landSway * 0.004F);
            poseStack.mulPose(Axis.XP.rotationDegrees(landSway * 1.2F));
        }

        // --- landing roll ---
        float roll = ClientFirearmHandler.landingRoll;
        if (Math.abs(roll) > 0.001F) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(roll * 0.6F));
        }

        // pseudo-random shake during free-fall (deterministic from animation tick)
        float fallSway = ClientFirearmHandler.fallSway;
        if (Math.abs(fallSway) > 0.001F) {
            // Time comes from the animation tick plus partial tick, so the shake is smooth between
            // ticks and repeatable. The three axes use different frequencies and phases so their
            // motion does not line up.
            double t = (ClientAnimClock.tick + partial) * 0.08;
            float swayAmp = fallSway;
            poseStack.translate(
                    (float) Math.sin(t * 2.3 + 0.7) * swayAmp * 0.03F,
                    (float) Math.sin(t * 1.9 + 1.1) * swayAmp * 0.02F,
                    (float) Math.sin(t * 3.1 + 2.3) * swayAmp * 0.015F
            );
            poseStack.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(t * 2.5) * swayAmp * 0.15F));
        }

        // --- draw models ---
        poseStack.pushPose();
        // The inner push keeps the consumable scale on the weapon only; the arms are drawn with
        // the pose as it was before this scale.
        FirearmRenderVisibility.applyConsumableScale(poseStack);
        // While this flag is set, renderCubesOfBone captures the muzzle from the weapon's bones.
        // It is cleared right after the draw, so the arm pass does not capture.
        SKSItemModel.isFppRender = true;
        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        SKSItemModel.isFppRender = false;
        poseStack.popPose();

        // The arms are drawn last with the same sway, kick and retract pose as the weapon, so both
        // move together.
        GeoItemRenderer<SKSArmAnimatable> armRenderer = getArmRenderer();
        if (armRenderer != null) {
            poseStack.pushPose();
            armRenderer.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
            poseStack.popPose();
        }

        poseStack.popPose();
    }

    /**
     * World-space muzzle position captured from the rendered "center" bone
     * (fallback "bone39") during first-person rendering.
     */
    public static volatile Vec3 lastMuzzlePos = null;
    /** Unit world-space shot direction from the same capture as {@link #lastMuzzlePos}. */
    public static volatile Vec3 lastMuzzleDir = null;
    /** {@link ClientAnimClock#tick} of the capture that produced {@link #lastMuzzlePos}. */
    public static volatile long lastMuzzleTick = -1L;

    /**
     * Whether the last capture came from the real "center" bone. A fallback
     * bone draw does not overwrite a center capture made in the same tick.
     */
    private static volatile boolean lastMuzzleFromCenter = false;

    /**
     * Captures the muzzle pose while the first-person weapon is drawn, then always draws the bone
     * normally. The position and direction are turned from camera-relative space into world space
     * using the camera rotation and position.
     */
    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer,
                                   int packedLight, int packedOverlay, int colour) {
        boolean isCenter = "center".equals(bone.getName());
        boolean isFallback = "bone39".equals(bone.getName());
        if ((isCenter || isFallback) && SKSItemModel.isFppRender && !bone.isHidden()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.gameRenderer != null && mc.level != null) {
                long now = ClientAnimClock.tick;
                // A fallback (different bone name) draw must not clobber a
                // center capture already produced this tick.
                if (!isFallback || lastMuzzleTick != now || !lastMuzzleFromCenter) {
                    Camera cam = mc.gameRenderer.getMainCamera();
                    Vector3f camSpace;
                    // When GeckoLib tracks matrices, the bone's own position is used. Otherwise
                    // the translation column of the current pose matrix is used. Either value is
                    // camera-relative until rotated and added to the camera position.
                    if (bone.isTrackingMatrices()) {
                        Vector3d world = bone.getWorldPosition();
                        camSpace = new Vector3f((float) world.x, (float) world.y, (float) world.z);
                    } else {
                        Matrix4f pose = poseStack.last().pose();
                        camSpace = new Vector3f(pose.m30(), pose.m31(), pose.m32());
                    }
                    cam.rotation().transform(camSpace);
                    // The bone's local -Z is taken as the barrel axis; direction is
                    // transformed by the bone/pose matrix, then by the camera rotation.
                    Vector3f camDir = new Vector3f(0.0F, 0.0F, -1.0F);
                    if (bone.isTrackingMatrices()) {
                        bone.getWorldSpaceMatrix().transformDirection(camDir);
                    } else {
                        poseStack.last().pose().transformDirection(camDir);
                    }
                    // A near-zero direction is skipped, so lastMuzzleDir keeps its previous value
                    // while the position still updates.
                    if (camDir.lengthSquared() > 1.0E-6F) {
                        camDir.normalize();
                        // rotation only (not perspective) → normalized dir.
                        cam.rotation().transform(camDir);
                        lastMuzzleDir = new Vec3(camDir.x, camDir.y, camDir.z).normalize();
                    }
                    lastMuzzlePos = new Vec3(
                            cam.getPosition().x + camSpace.x,
                            cam.getPosition().y + camSpace.y,
                            cam.getPosition().z + camSpace.z);
                    lastMuzzleTick = now;
                    lastMuzzleFromCenter = isCenter;
                }
            }
        }
        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
    }

    /**
     * Zeroes every spring and smoothed value for both slots. It sets the last angles back to NaN
     * so the next updateSway re-seeds them instead of reading the gap since the last frame as a
     * large turn.
     */
    public static void resetSway() {
        for (int i = 0; i < 2; i++) {
            targetX[i] = targetY[i] = velX[i] = velY[i] = swayX[i] = swayY[i] = 0F;
            lastYaw[i] = lastPitch[i] = Float.NaN;
        }
        sprintSmooth = forwardSmooth = strafeSmooth = walkSmooth = 0F;
    }

    /** On draw: reset state and kick swayY behind so it springs back toward 0 */
    public static void onDraw() {
        // Example: after this, the first updateSway only seeds the angles, so swayY is drawn at
        // -20. The next call adds a velocity of 0.12 × 20 = 2.4 and clamps the result to -10, and
        // from there the spring returns it toward 0.
        resetSway();
        for (int i = 0; i < 2; i++) {
            swayY[i] = -20.0F;
            swayX[i] = 3.0F;
        }
    }

    private static int getActiveSlotIndex() {
        CharacterData cd = ClientPlayerData.getCharacter();
        // No character data falls back to slot 0.
        if (cd == null) return 0;
        return cd.getActiveWeaponSlot() == EquipmentSlotType.ON_BACK ? 1 : 0;
    }

    /**
     * Advances one slot's spring once per call, which means once per first-person frame. Example
     * from rest: a 10° yaw turn gives targetX = -1.5, velX = -0.12 × (0 - (-1.5)) = -0.18, and
     * swayX = -0.18.
     */
    private static void updateSway(int i, float yaw, float pitch) {
        if (Float.isNaN(lastYaw[i])) {
            lastYaw[i] = yaw; lastPitch[i] = pitch; return;
        }
        // Wrapping the yaw change keeps a turn across ±180° small instead of nearly 360°.
        float dy = Mth.wrapDegrees(yaw - lastYaw[i]), dp = pitch - lastPitch[i];
        lastYaw[i] = yaw;
        lastPitch[i] = pitch;
        // The target is pushed opposite to the turn and loses 10% per call, so the sway settles
        // back once the camera stops.
        targetX[i] = Mth.clamp(targetX[i] * TARGET_DECAY - dy * (INPUT_SCALE), -MAX_SWAY, MAX_SWAY);
        targetY[i] = Mth.clamp(targetY[i] * TARGET_DECAY - dp * (INPUT_SCALE), -MAX_SWAY, MAX_SWAY);
        // A spring toward the target with damping proportional to velocity. DAMPING = 0.5 removes
        // half of the speed each call.
        velX[i] += (-STIFFNESS * (swayX[i] - targetX[i])) - DAMPING * velX[i];
        velY[i] += (-STIFFNESS * (swayY[i] - targetY[i])) - DAMPING * velY[i];
        swayX[i] = Mth.clamp(swayX[i] + velX[i], -MAX_SWAY, MAX_SWAY);
        swayY[i] = Mth.clamp(swayY[i] + velY[i], -MAX_SWAY, MAX_SWAY);
    }
}
