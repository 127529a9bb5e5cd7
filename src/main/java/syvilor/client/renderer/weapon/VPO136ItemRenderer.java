/*
 * Draws the AKM-family item whose live model is AKMItemModel, with a separate icon model for GUI
 * and ground views. In first person it stacks a pose from many layers: the aim-down-sights blended
 * base offset, a spring-driven mouse sway kept per weapon slot, movement tilt, walk bob,
 * breathing, lean, wall retract, recoil, and jump, landing and fall sway. It then draws the gun,
 * its attachment overlays and the faction arm. Other contexts get fixed transforms, and bones are
 * hidden to match the item's magazine state. All motion state is static, so every instance shares
 * it; resetSway and onDraw reinitialise it. The centerbullet bone hook publishes the muzzle's
 * world position and direction for other code to read.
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
import syvilor.client.model.weapon.akm.AKMArmAnimatable;
import syvilor.client.model.weapon.akm.AKMFppArmModel;
import syvilor.client.model.weapon.akm.AKMItemModel;
import syvilor.client.model.weapon.akm.VPO136IconAnimatable;
import syvilor.client.model.weapon.akm.VPO136IconModel;
import syvilor.client.renderer.weaponmod.GasTubeOverlay;
import syvilor.client.renderer.weaponmod.MuzzleBrakeOverlay;
import syvilor.client.renderer.weaponmod.PBS1SuppressorOverlay;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.FirearmItem;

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

/**
 * Extends GeoItemRenderer with AKMItemModel as the live model. The static sway and smoothing
 * fields below are shared by every instance, so two renderers of this class would move together.
 */
public class VPO136ItemRenderer extends GeoItemRenderer<AKMItem> {

    /* --------------------------------------------------------
     * Per-weapon-slot (index 0 = primary, 1 = on back) sway state.
     * -------------------------------------------------------- */
    private static final float[] targetX = {0, 0}, targetY = {0, 0};
    /**
     * Index i of each array belongs to the slot index from getActiveSlotIndex. target is the point
     * the spring pulls toward, sway is the current offset in degrees, and vel is its change per
     * update.
     */
    private static final float[] swayX = {0, 0}, swayY = {0, 0};
    private static final float[] velX = {0, 0}, velY = {0, 0};
    /**
     * NaN means no previous angle exists yet, so the next updateSway only records the angles
     * instead of producing a jump from zero; resetSway restores NaN.
     */
    private static final float[] lastYaw = {Float.NaN, Float.NaN},
                                 lastPitch = {Float.NaN, Float.NaN};

    /**
     * Turning 10 degrees in one update moves the target by -1.5. The target then loses 10% per
     * update and eases back to zero. Both target and sway are clamped to ±MAX_SWAY degrees.
     */
    private static final float INPUT_SCALE = 0.15f;
    private static final float TARGET_DECAY = 0.90f;
    private static final float STIFFNESS = 0.12f;
    private static final float DAMPING = 0.5f;
    private static final float MAX_SWAY = 10.0f;

    /**
     * The phase uses animTick/20, so one full breath spans 20/0.22 ≈ 91 animTick units; BREATH_AMP
     * is the peak pitch in degrees.
     */
    private static final float BREATH_FREQ = 0.22f;
    private static final float BREATH_AMP = 1.5f;

    /**
     * At full ADS the mouse, movement and bob motion shrink to 5% and breathing to 2.5% of their
     * hip-fire size.
     */
    private static final float ADS_SWAY_MULT = 0.05f;
    private static final float ADS_BREATH_MULT = 0.025f;

    // Walk bob
    private static float walkSmooth = 0f;
    /**
     * walkSmooth eases toward a 0..1 walking intensity by 8% per frame. WALK_FREQ is radians of
     * bob phase per unit of walk distance.
     */
    private static final float WALK_SMOOTH = 0.08f;
    private static final float WALK_FREQ = 3.2f;
    private static final float WALK_AMP_Y = 4.0f;
    private static final float WALK_AMP_X = 0.8f;

    // Strafe tilt
    private static float strafeSmooth = 0f;
    /**
     * At full strafe the gun rolls STRAFE_TILT degrees and shifts STRAFE_TRANS sideways, before
     * the ADS factor is applied.
     */
    private static final float STRAFE_SMOOTH = 0.10f;
    private static final float STRAFE_TILT = 4.0f;
    private static final float STRAFE_TRANS = 0.012f;

    /**
     * Forward motion pitches the gun FORWARD_TILT degrees and pulls it back FORWARD_TRANS at full
     * forward input.
     */
    private static float forwardSmooth = 0f;
    private static final float FORWARD_SMOOTH = 0.08f;
    private static final float FORWARD_TILT = 2.0f;
    private static final float FORWARD_TRANS = 0.008f;

    /**
     * The sprint constants scale the lowering, tilt and bob change that are applied in proportion
     * to sprintSmooth.
     */
    private static float sprintSmooth = 0f;
    private static final float SPRINT_SMOOTH = 0f;

    private static final float SPRINT_LOWER_Y = -0.0f;
    private static final float SPRINT_TILT_X = 0.0f;
    private static final float SPRINT_TILT_Z = 0.0f;
    private static final float SPRINT_BOB_MULT = 0.0f;

    /**
     * Applied only to the gun and its overlays inside the nested pose, never to the arm.
     */
    private static final float GUN_OFFSET_X = 0f;
    private static final float GUN_OFFSET_Y = 0f;
    private static final float GUN_OFFSET_Z = 0f;

    /**
     * Used for every context that is not first person, GUI or third-person hand, for example a
     * dropped item.
     */
    private static final float GROUND_POS_X = 0.4f;
    private static final float GROUND_POS_Y = 1.0f;
    private static final float GROUND_POS_Z = 0.5f;
    private static final float GROUND_ROT_Y = 0.0f;
    private static final float GROUND_ROT_X = 90f;
    private static final float GROUND_ROT_Z = -0.0f;
    private static final float GROUND_SCALE = 0.125f;

    /**
     * One arm renderer per faction, created together by ensureArmRenderers the first time an arm
     * is needed.
     */
    private static GeoItemRenderer<AKMArmAnimatable> BEAR_ARM, USEC_ARM;
    /**
     * The returned renderer ignores the stack it is given and always draws one cached
     * arm-animation stack, so both factions share the same item for their arm animation.
     */
    private static GeoItemRenderer<AKMArmAnimatable> makeArmRenderer(AKMFppArmModel model) {
        return new GeoItemRenderer<AKMArmAnimatable>(model) {
            private ItemStack armStack;
            @Override
            public void renderByItem(ItemStack stack, net.minecraft.world.item.ItemDisplayContext ctx,
                    com.mojang.blaze3d.vertex.PoseStack ps, net.minecraft.client.renderer.MultiBufferSource buf,
                    int light, int overlay) {
                // Built on first render rather than at construction, so the registered item is
                // only looked up when something is drawn.
                if (armStack == null) {
                    armStack = new ItemStack(ModItems.AKM_ARM_ANIM.get());
                }
                super.renderByItem(armStack, ctx, ps, buf, light, overlay);
            }
        };
    }

    /**
     * Idempotent: both renderers are assigned in the same call, so a non-null BEAR_ARM implies
     * USEC_ARM is set too. Both share one animation file and differ only in geometry and texture.
     */
    private static void ensureArmRenderers() {
        if (BEAR_ARM != null)
            return;
        ResourceLocation animation = ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/weapon/akm.animation.json");
        BEAR_ARM = makeArmRenderer(new AKMFppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "textures/model/uniform/bear/bearstandard.png"),
                animation));
        USEC_ARM = makeArmRenderer(new AKMFppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "textures/model/uniform/usec/usecstandard.png"),
                animation));
    }

    public VPO136ItemRenderer() {
        super(new AKMItemModel());
    }

    /** Renderer for the GUI / ground icon model. */
    private static final GeoItemRenderer<VPO136IconAnimatable> VPO136_ICON_RENDERER =
            new GeoItemRenderer<VPO136IconAnimatable>(new VPO136IconModel()) {
        private ItemStack iconStack;
        @Override
        public void renderByItem(ItemStack stack, net.minecraft.world.item.ItemDisplayContext ctx,
                com.mojang.blaze3d.vertex.PoseStack ps, net.minecraft.client.renderer.MultiBufferSource buf,
                int light, int overlay) {
            if (iconStack == null) {
                iconStack = new ItemStack(ModItems.VPO136_ICON_ANIM.get());
            }
            super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
        }
    };

    private GeoItemRenderer<VPO136IconAnimatable> getIconRenderer() {
        return VPO136_ICON_RENDERER;
    }

    /**
     * Returns null until character data exists, and renderByItem then skips the arm. Any side
     * other than BEAR gets the USEC arm.
     */
    private static GeoItemRenderer<AKMArmAnimatable> getArmRenderer() {
        CharacterData ch = ClientPlayerData.getCharacter();
        if (ch == null)
            return null;
        ensureArmRenderers();
        return ch.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Published so AKMItemModel can see which stack is being drawn while this render runs.
        AKMItemModel.currentStack = stack;
        // Matched by exactly one pop on each path: at the end of the first-person branch, or at
        // the end of the method.
        poseStack.pushPose();

        if (context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            // The partial tick interpolates tick-updated values between ticks, so motion stays
            // smooth at frame rates above 20.
            float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
            // ads runs from 0 at hip to 1 fully aimed, and each lerp(ads, hip, aim) below blends
            // two poses. For example, ads 0.5 gives an x hip/ADS offset of lerp(0.5, -0.5, 0.14) =
            // -0.18.
            float ads = Mth.lerp(partial, ClientFirearmHandler.adsSmoothPrev, ClientFirearmHandler.adsSmooth);

            // ---------- ITEM BASE TRANSFORM ----------
            poseStack.translate(
                    Mth.lerp(ads, 0.0f, -0.845f),
                    Mth.lerp(ads, 0.0f, 0.035f),
                    Mth.lerp(ads, 0.0f, -0.180f));

            // Hip / ADS position offset.
            poseStack.translate(Mth.lerp(ads, -0.5f, 0.14f), Mth.lerp(ads, -2.3f, -2.2f), Mth.lerp(ads, -0.2f, -0.0f));

            // Extra ADS offset from AKMItemRenderer.
            AKMItemRenderer.applyB19Xps32Ads(poseStack, stack, ads);

            // Base orientation and scale.
            poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(ads, 0f, 0f)));
            poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(ads, -0f, -0f)));
            poseStack.scale(1, 1, 1);

            // Example: at ads 0.5 with swayScale 1, adsFactor = lerp(0.5, 1, 0.05) = 0.525, which
            // roughly halves every motion layer that uses it.
            float adsFactor = Mth.lerp(ads, 1f, ADS_SWAY_MULT);
            // Per-weapon sway scale.
            adsFactor *= syvilor.client.ClientFirearmHandler.swayScale(stack);
            float breathFactor = Mth.lerp(ads, 1f, ADS_BREATH_MULT);

            // Selects which slot's sway arrays are read and updated, so each weapon slot keeps its
            // own spring state.
            int slotIdx = getActiveSlotIndex();
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                // ---------- MOUSE SWAY ----------
                updateSway(slotIdx, mc.player.getYRot(), mc.player.getXRot());
                // Each sway degree shifts the gun 0.003; swayX also rolls it 0.4 degrees and yaws
                // it one degree. At hip with swayX 10 that is a 0.03 shift, a 4-degree roll and a
                // 10-degree yaw.
                poseStack.translate(swayX[slotIdx] * 0.003f * adsFactor, swayY[slotIdx] * 0.003f * adsFactor, 0);
                poseStack.mulPose(Axis.ZP.rotationDegrees(swayX[slotIdx] * 0.4f * adsFactor));
                poseStack.mulPose(Axis.YP.rotationDegrees(swayX[slotIdx] * adsFactor));
                poseStack.mulPose(Axis.XP.rotationDegrees(swayY[slotIdx] * adsFactor));

                // Rotates world velocity into player axes using the player's facing vector (-sin
                // yaw, cos yaw): forward is the component along it and strafe the one
                // perpendicular to it.
                float yawRad = (float) Math.toRadians(mc.player.getYRot());
                Vec3 vel = mc.player.getDeltaMovement();
                float strafe = (float) (vel.x * Math.cos(yawRad) + vel.z * Math.sin(yawRad));
                float forward = (float) (-vel.x * Math.sin(yawRad) + vel.z * Math.cos(yawRad));

                // Scaling by 8 and clamping means a speed of 0.125 per tick already saturates at
                // ±1; the result is then eased by 10% per frame.
                strafeSmooth = Mth.lerp(STRAFE_SMOOTH, strafeSmooth, Mth.clamp(strafe * 8f, -1f, 1f));
                forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth, Mth.clamp(forward * 8f, -1f, 1f));

                poseStack.translate(strafeSmooth * STRAFE_TRANS * adsFactor, 0,
                        -forwardSmooth * FORWARD_TRANS * adsFactor);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth * STRAFE_TILT * adsFactor));
                poseStack.mulPose(Axis.XP.rotationDegrees(forwardSmooth * FORWARD_TILT * adsFactor));

                boolean sprinting = mc.player.isSprinting();
                sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth, sprinting ? 1f : 0f);
                // walkDelta is the walk distance covered in the last tick; ×20 and clamping make
                // 0.05 or more count as full walking.
                float walkDelta = Math.abs(mc.player.walkDist - mc.player.walkDistO);
                walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth, Mth.clamp(walkDelta * 20f, 0f, 1f));
                // Blends the bob multiplier from 1 with no sprint toward SPRINT_BOB_MULT at full
                // sprint.
                float sprintBobMult = 1f + sprintSmooth * (SPRINT_BOB_MULT - 1f);

                // ---------- WALK BOB ----------
                float interpWalkDist = Mth.lerp(partial, mc.player.walkDistO, mc.player.walkDist);
                float phase = interpWalkDist * WALK_FREQ;
                float wY = (float) Math.sin(phase) * WALK_AMP_Y * walkSmooth * sprintBobMult * adsFactor;
                float wX = (float) Math.sin(phase * 1.5f) * WALK_AMP_X * walkSmooth * sprintBobMult * adsFactor;
                poseStack.translate(wX * 0.03f, wY * 0.01f, 0);
                poseStack.mulPose(Axis.ZP.rotationDegrees(wX));

                // ---------- SPRINT OFFSET ----------
                poseStack.translate(0, sprintSmooth * SPRINT_LOWER_Y, 0);
                poseStack.mulPose(Axis.XP.rotationDegrees(sprintSmooth * SPRINT_TILT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(sprintSmooth * SPRINT_TILT_Z));

                // ---------- BREATHING ----------
                float t = AKMItemModel.animTick / 20f;
                float bY = (float) Math.sin(t * BREATH_FREQ * (float) (Math.PI * 2)) * BREATH_AMP * breathFactor;
                float bX = (float) Math.sin(t * BREATH_FREQ * (float) (Math.PI * 2) * 0.62f + 1.1f) * BREATH_AMP * 0.3f
                        * breathFactor;
                poseStack.translate(bX * 0.008f, bY * 0.008f, 0);
                poseStack.mulPose(Axis.XP.rotationDegrees(bY));
                poseStack.mulPose(Axis.ZP.rotationDegrees(bX));

                // ---------- LEAN ----------
                float lean = LeanClientData.getRenderSmooth(partial);
                if (Math.abs(lean) > 0.001f) {
                    poseStack.translate(-lean * 0.05f, lean * 0.012f, 0);
                    poseStack.mulPose(Axis.ZP.rotationDegrees(-lean * 1.5f));
                }
            }

            // ---------- WALL RETRACT ----------
            float retract = Mth.lerp(partial, ClientFirearmHandler.wallRetractPrev, ClientFirearmHandler.wallRetract);
            if (retract > 0.001f) {
                poseStack.translate(0, -retract * 0.08f, +retract * 0.35f);
                poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90f));
            }

            // ---------- MODEL SPACE RECOIL ----------
            float hk = ClientFirearmHandler.modelHKick;
            float vk = ClientFirearmHandler.modelVPitch;
            if (Math.abs(hk) > 0.1f || Math.abs(vk) > 0.1f) {
                poseStack.translate(0, 0, vk * 0.1f * adsFactor);
                poseStack.mulPose(Axis.YP.rotationDegrees(hk * 1f));
                poseStack.mulPose(Axis.XP.rotationDegrees(vk * 2.0f));
            }

            // ---------- JUMP / LAND IMPACT SWAY ----------
            float jls = ClientFirearmHandler.jumpLandSway;
            if (Math.abs(jls) > 0.001f) {
                // Small Y/Z translate plus a slight X tilt.
                poseStack.translate(0, jls * 0.008f, jls * 0.004f);
                poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
            }

            // ---------- LANDING ROLL ----------
            float lr = ClientFirearmHandler.landingRoll;
            if (Math.abs(lr) > 0.001f) {
                // Small roll on the weapon to sell the impact.
                poseStack.mulPose(Axis.ZP.rotationDegrees(lr * 0.6f));
            }

            // ---------- FALLING WEAPON SWAY ----------
            // A position + rotation oscillation that makes the weapon look loose while
            // airborne. Independent sinusoids per axis keep the motion looking organic.
            float fs = ClientFirearmHandler.fallSway;
            if (Math.abs(fs) > 0.001f) {
                // The clock advances ft by 0.08 per tick, and adding partial keeps it continuous
                // between ticks. The distinct frequencies and phases per axis keep the oscillation
                // from repeating in sync.
                double ft = (ClientAnimClock.tick + partial) * 0.08;
                poseStack.translate(
                        (float) Math.sin(ft * 2.3 + 0.7) * fs * 0.03f,
                        (float) Math.sin(ft * 1.9 + 1.1) * fs * 0.02f,
                        (float) Math.sin(ft * 3.1 + 2.3) * fs * 0.015f);
                poseStack.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(ft * 2.5) * fs * 0.15f));
            }

            // Nested pose, so the gun offset and consumable scale affect the gun and its overlays
            // but not the arm drawn afterwards.
            poseStack.pushPose();
            poseStack.translate(GUN_OFFSET_X, GUN_OFFSET_Y, GUN_OFFSET_Z);
            FirearmRenderVisibility.applyConsumableScale(poseStack);
            // Set only while the gun and its overlays draw; renderCubesOfBone reads it to record
            // the muzzle only in first person, and it is cleared before the nested pose is popped.
            AKMItemModel.isFppRender = true;
            super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            // Overlays are drawn after the gun with the same pose and the live model, so they line
            // up with its bones.
            GasTubeOverlay.renderWithDustCover(stack, context, poseStack, bufferSource,
                    packedLight, packedOverlay, getGeoModel());
            MuzzleBrakeOverlay.render(stack, context, poseStack, bufferSource,
                    packedLight, packedOverlay, getGeoModel());
            PBS1SuppressorOverlay.render(stack, context, poseStack, bufferSource,
                    packedLight, packedOverlay, getGeoModel());
            AKMItemRenderer.renderMolotDrum(stack, context, poseStack, bufferSource, packedLight,
                    packedOverlay, getGeoModel());
            AKMItemRenderer.renderWoodHandguard(stack, context, poseStack, bufferSource, packedLight,
                    packedOverlay, getGeoModel());
            AKMItemModel.isFppRender = false;
            poseStack.popPose();

            // Arm is drawn outside the gun offset.
            GeoItemRenderer<AKMArmAnimatable> arm = getArmRenderer();
            if (arm != null) {
                poseStack.pushPose();
                arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
                poseStack.popPose();
            }

            poseStack.popPose();
            return;
        }

        // GUI rotates and scales the model into slot size and flags it for AKMItemModel.
        if (context == ItemDisplayContext.GUI) {
            AKMItemModel.isGuiRender = true;
            poseStack.translate(0.480f, 0.400f, 0.00f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(-92.000f));
            poseStack.mulPose(Axis.XP.rotationDegrees(-90.000f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(0.000f));
            poseStack.scale(0.125f, 0.125f, 0.125f);
        } else if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            // Third-person hands use a fixed transform and the live model, flagged as a held
            // render.
            AKMItemModel.isHeldRender = true;
            poseStack.translate(0.600f, 0.700f, 0.900f);
            poseStack.mulPose(Axis.YP.rotationDegrees(0.000f));
            poseStack.mulPose(Axis.XP.rotationDegrees(90.000f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(-90));
            poseStack.scale(1f, 1f, 1f);
        } else {
            // Every remaining context uses the ground constants and the same GUI flag.
            AKMItemModel.isGuiRender = true;
            poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
            poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
            poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
            poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
            poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
        }
        // GUI and ground items use the icon model; third-person uses the live model.
        boolean isIconContext = (context == ItemDisplayContext.GUI
                || (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND));

        // Hide gas tube, magazine and ammo bones according to the item's state.
        if (stack.getItem() instanceof FirearmItem gun) {
            boolean magHidden = !gun.hasMagazineLoaded(stack);
            GeoModel<?> iconOrLiveModel = isIconContext ? getIconRenderer().getGeoModel() : getGeoModel();
            GasTubeOverlay.hideStockGasTube(iconOrLiveModel);
            AKMItemRenderer.hideStockMagazine(iconOrLiveModel, magHidden, AKMItemRenderer.hasMolotDrum(stack));

            boolean magAmmoEmpty = gun.isMagazineEmpty(stack);
            iconOrLiveModel.getBone("no_empty").ifPresent(b -> b.setHidden(magAmmoEmpty));
        }
        // The icon renderer draws its own cached icon stack, not the passed stack.
        if (isIconContext)
            getIconRenderer().renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        else
            super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);

        // Each overlay gets the same model chosen above, so attachments follow either the icon or
        // the live bones.
        GasTubeOverlay.renderWithDustCover(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                isIconContext ? getIconRenderer().getGeoModel() : getGeoModel());
        MuzzleBrakeOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                isIconContext ? getIconRenderer().getGeoModel() : getGeoModel());
        PBS1SuppressorOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                    isIconContext ? getIconRenderer().getGeoModel() : getGeoModel());
        AKMItemRenderer.renderMolotDrum(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
            isIconContext ? getIconRenderer().getGeoModel() : getGeoModel());
        AKMItemRenderer.renderWoodHandguard(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
            isIconContext ? getIconRenderer().getGeoModel() : getGeoModel());

        // Flags and currentStack are cleared so later renders of other items do not see this
        // item's state.
        AKMItemModel.isGuiRender = false;
        AKMItemModel.isHeldRender = false;
        AKMItemModel.currentStack = null;
        poseStack.popPose();
    }

    /**
     * Muzzle pose is written during first-person rendering; volatile lets other threads read it.
     * Position and direction stay null until the first such render, and tick -1 means nothing has
     * been recorded yet.
     */
    public static volatile Vec3 lastMuzzlePos = null;
    public static volatile Vec3 lastMuzzleDir = null;
    public static volatile long lastMuzzleTick = -1L;

    /**
     * Runs for every bone but does extra work only after drawing the visible centerbullet bone in
     * a first-person render.
     */
    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight,
            int packedOverlay, int colour) {
        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        if (!"centerbullet".equals(bone.getName()))
            return;
        if (!AKMItemModel.isFppRender || bone.isHidden())
            return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameRenderer == null || mc.level == null)
            return;
        // The matrix translation is the bone origin relative to the camera in view space. Rotating
        // it by the camera rotation and adding the camera position gives the world point.
        Matrix4f m = poseStack.last().pose();
        Camera cam = mc.gameRenderer.getMainCamera();
        // m is in camera-rotated space. Offset = translated position.
        Vector3f offset = new Vector3f(m.m30(), m.m31(), m.m32());
        cam.rotation().transform(offset);
        // Local -Z passed through the pose gives the barrel direction. A near-zero result, such as
        // under a zero scale, is skipped and the previous direction is kept.
        Vector3f direction = new Vector3f(0, 0, -1);
        m.transformDirection(direction);
        if (direction.lengthSquared() > 1.0e-6f) {
            direction.normalize();
            cam.rotation().transform(direction);
            lastMuzzleDir = new Vec3(direction.x, direction.y, direction.z).normalize();
        }
        lastMuzzlePos = new Vec3(cam.getPosition().x + offset.x, cam.getPosition().y + offset.y,
                cam.getPosition().z + offset.z);
        // Stamped with the animation clock so readers can tell whether the muzzle data is current.
        lastMuzzleTick = ClientAnimClock.tick;
    }

    /**
     * Clears both slots; the NaN angles make the next updateSway re-seed instead of reacting to
     * the turn since the last frame.
     */
    public static void resetSway() {
        for (int i = 0; i < 2; i++) {
            swayX[i] = swayY[i] = velX[i] = velY[i] = targetX[i] = targetY[i] = 0f;
            lastYaw[i] = lastPitch[i] = Float.NaN;
        }
        sprintSmooth = forwardSmooth = strafeSmooth = walkSmooth = 0f;
    }

    /** Resets sway and applies a draw kick. */
    public static void onDraw() {
        resetSway();
        for (int i = 0; i < 2; i++) {
            // Sets sway directly, not the target, so the spring pulls back from the kick. The next
            // update only re-seeds the angles; the one after gives velY = 2.4 and clamps swayY
            // from -17.6 to -10.
            swayX[i] = 3.0f;
            swayY[i] = -20.0f;
        }
    }

    /**
     * ON_BACK maps to 1 and every other slot to 0; with no character data the index is 0.
     */
    private static int getActiveSlotIndex() {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null)
            return 0;
        return character.getActiveWeaponSlot() == EquipmentSlotType.ON_BACK ? 1 : 0;
    }

    /**
     * Mouse motion feeds a decaying target, and a damped spring chases it. Example: from rest, a
     * 20-degree turn gives targetX = -3, velX = -0.12*(0 - -3) = -0.36 and swayX = -0.36.
     * wrapDegrees keeps a turn across ±180 small, so 179 to -179 gives dy = 2, not -358.
     */
    private static void updateSway(int i, float yaw, float pitch) {
        if (Float.isNaN(lastYaw[i])) {
            lastYaw[i] = yaw;
            lastPitch[i] = pitch;
            return;
        }
        float dy = Mth.wrapDegrees(yaw - lastYaw[i]);
        float dp = pitch - lastPitch[i];
        lastYaw[i] = yaw;
        lastPitch[i] = pitch;
        targetX[i] = Mth.clamp(targetX[i] * TARGET_DECAY - dy * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY[i] = Mth.clamp(targetY[i] * TARGET_DECAY - dp * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        // The damping term removes half of the previous velocity on each update, and the stiffness
        // term adds 12% of the distance to the target.
        velX[i] += -STIFFNESS * (swayX[i] - targetX[i]) - DAMPING * velX[i];
        velY[i] += -STIFFNESS * (swayY[i] - targetY[i]) - DAMPING * velY[i];
        swayX[i] = Mth.clamp(swayX[i] + velX[i], -MAX_SWAY, MAX_SWAY);
        swayY[i] = Mth.clamp(swayY[i] + velY[i], -MAX_SWAY, MAX_SWAY);
    }

    @Override
    protected void renderInGui(ItemDisplayContext transformType, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay, float partialTick) {
        // Passes 0 as the partial tick, so GUI rendering ignores the frame's partial tick.
        super.renderInGui(transformType, poseStack, bufferSource, packedLight, packedOverlay, 0.0F);
    }
}
