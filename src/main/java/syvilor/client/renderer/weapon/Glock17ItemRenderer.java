/*
 * Renders a pistol item as a GeckoLib model in every display context. GUI, ground and other
 * non-held views draw a separate icon model under fixed transforms, and third-person hands draw
 * the live model under their own fixed transform. First person stacks aim interpolation, look
 * sway, movement tilt, walk bob, breathing, lean, wall retract, recoil and jump, landing and fall
 * offsets on one pose stack, then draws the gun, an optional slide attachment and a side-specific
 * arm. Sway and smoothing state lives in static fields shared by all instances and carried across
 * frames; static flags on M9A3ItemModel are set around each draw.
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
import syvilor.client.model.weapon.m9a3.Glock17IconAnimatable;
import syvilor.client.model.weapon.m9a3.Glock17IconModel;
import syvilor.client.model.weapon.m9a3.Glock17ItemModel;
import syvilor.client.model.weapon.m9a3.M9A3ArmAnimatable;
import syvilor.client.model.weapon.m9a3.M9A3FppArmModel;
import syvilor.client.model.weapon.m9a3.M9A3ItemModel;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Item;
import syvilor.items.weaponmod.Glock17SlideItem;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class Glock17ItemRenderer extends GeoItemRenderer<M9A3Item> {

    /**
     * Spring state for look sway: target* is the decaying goal built from look deltas, sway* the
     * rendered offset and vel* its velocity, all in degree-like units clamped to plus or minus
     * MAX_SWAY.
     */
    private static float targetX = 0, targetY = 0, swayX = 0, swayY = 0, velX = 0, velY = 0;
    /**
     * NaN marks "no previous angle yet", so the first updateSway call after a reset only records
     * angles instead of reacting to a huge jump.
     */
    private static float lastYaw = Float.NaN, lastPitch = Float.NaN;
    /**
     * Tuning for updateSway: INPUT_SCALE scales each frame's look delta, TARGET_DECAY shrinks the
     * target by 10% per call, STIFFNESS pulls sway toward the target and DAMPING bleeds velocity.
     */
    private static final float INPUT_SCALE  = 0.15F;
    private static final float TARGET_DECAY = 0.90F;
    private static final float STIFFNESS    = 0.12F;
    private static final float DAMPING      = 0.50F;
    private static final float MAX_SWAY     = 10.0F;

    private static final float BREATH_FREQ     = 0.22F;
    private static final float BREATH_AMP      = 1.5F;

    /**
     * Multipliers applied at full aim, so sway drops to 5% and breathing to 2.5% of their hip-fire
     * size.
     */
    private static final float ADS_SWAY_MULT   = 0.05F;
    private static final float ADS_BREATH_MULT = 0.025F;

    /**
     * Exponential smoothing of the walk-bob strength; each first-person frame moves it WALK_SMOOTH
     * of the way toward the current walking amount.
     */
    private static float walkSmooth = 0F;
    private static final float WALK_SMOOTH = 0.08F;
    private static final float WALK_FREQ   = 3.2F;
    private static final float WALK_AMP_Y  = 4.0F;
    private static final float WALK_AMP_X  = 0.8F;

    private static float strafeSmooth = 0F;
    private static final float STRAFE_SMOOTH = 0.10F;
    private static final float STRAFE_TILT   = 4.0F;
    private static final float STRAFE_TRANS  = 0.012F;

    private static float forwardSmooth = 0F;
    private static final float FORWARD_SMOOTH = 0.08F;
    private static final float FORWARD_TILT   = 2.0F;
    private static final float FORWARD_TRANS  = 0.008F;

    private static float sprintSmooth = 0F;
    private static final float SPRINT_SMOOTH   = 0.0F;
    private static final float SPRINT_LOWER_Y  = -0.0F;
    private static final float SPRINT_TILT_X   = 0.0F;
    private static final float SPRINT_TILT_Z   = 0.0F;
    private static final float SPRINT_BOB_MULT = 0.0F;

    /**
     * Aim offsets are blended by the ads value from 0 (hip) to 1 (aimed); HIP_TILT and ADS_TILT
     * are degrees used for both the pitch and the yaw tilt.
     */
    private static final float ADS_X     = -0.81F, ADS_Y     =  0.05F, ADS_Z     = -0.18F;
    private static final float HIP_POS_X = -0.65F, HIP_POS_Y = -2.25F;
    private static final float ADS_POS_X =  0.05F, ADS_POS_Y = -2.2F;
    private static final float FPP_POS_Z = -0.10F;
    private static final float HIP_TILT  = -10.0F, ADS_TILT  = -1.2F;

    private static final float GUN_OFFSET_X = 0F, GUN_OFFSET_Y = -0.0F, GUN_OFFSET_Z = 0F;

    /**
     * Fixed transforms for the non-first-person contexts, applied translate, then Y, X, Z
     * rotation, then uniform scale.
     */
    private static final float GUI_POS_X = -1.2F, GUI_POS_Y = -0.0F, GUI_POS_Z = 0F;
    private static final float GUI_ROT_Y = 0F, GUI_ROT_X = 90F, GUI_ROT_Z = -90F, GUI_SCALE = 0.9F;
    private static final float TPP_POS_X = 0.6F, TPP_POS_Y = 0.7F, TPP_POS_Z = 0.9F;
    private static final float TPP_ROT_Y = 0F, TPP_ROT_X = 90F, TPP_ROT_Z = -90F, TPP_SCALE = 1.0F;
    private static final float GROUND_POS_X = -1.4F, GROUND_POS_Y = -0.9F, GROUND_POS_Z = 1.5F;
    private static final float GROUND_ROT_Y = 0F, GROUND_ROT_X = 90F, GROUND_ROT_Z = -90F, GROUND_SCALE = 1.0F;

    /**
     * Built on first need by ensureArmRenderers; BEAR_ARM doubles as the "already built" check.
     */
    private static GeoItemRenderer<M9A3ArmAnimatable> BEAR_ARM;
    private static GeoItemRenderer<M9A3ArmAnimatable> USEC_ARM;

    /**
     * The returned renderer ignores the stack it is given and draws its own lazily created
     * M9A3_ARM_ANIM stack, so the arm model animates as that item regardless of which gun stack is
     * passed in.
     */
    private static GeoItemRenderer<M9A3ArmAnimatable> makeArmRenderer(M9A3FppArmModel model) {
        return new GeoItemRenderer<M9A3ArmAnimatable>(model) {

            private ItemStack armStack;
            @Override
            public void renderByItem(ItemStack stack, net.minecraft.world.item.ItemDisplayContext ctx,
                                     PoseStack ps, net.minecraft.client.renderer.MultiBufferSource buf,
                                     int light, int overlay) {
                if (armStack == null) armStack = new ItemStack(ModItems.M9A3_ARM_ANIM.get());
                super.renderByItem(armStack, ctx, ps, buf, light, overlay);
            }
        };
    }

    /**
     * Builds both arm renderers once; they share the pistol animation file and differ only in
     * geometry and texture.
     */
    private static void ensureArmRenderers() {
        if (BEAR_ARM != null) return;
        BEAR_ARM = makeArmRenderer(new M9A3FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "textures/model/uniform/bear/bearstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "animations/weapon/glock17.animation.json")));
        USEC_ARM = makeArmRenderer(new M9A3FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "textures/model/uniform/usec/usecstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "animations/weapon/glock17.animation.json")));
    }


    public Glock17ItemRenderer() { super(new Glock17ItemModel()); }

    /**
     * Icon renderer used for GUI and other non-held contexts; like the arm renderer it substitutes
     * its own cached GLOCK17_ICON_ANIM stack for the incoming one.
     */
    private static final GeoItemRenderer<Glock17IconAnimatable> ICON_RENDERER =
            new GeoItemRenderer<Glock17IconAnimatable>(new Glock17IconModel()) {
                private ItemStack iconStack;
                @Override
                public void renderByItem(ItemStack stack,
                                         net.minecraft.world.item.ItemDisplayContext ctx,
                                         PoseStack ps, MultiBufferSource buf,
                                         int light, int overlay) {
                    if (iconStack == null) iconStack = new ItemStack(ModItems.GLOCK17_ICON_ANIM.get());
                    super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
                }
            };

    // Model whose bone pose the slide copies while it is being rendered
    private static GeoModel<?> slidePoseSource;
    /**
     * Renderer for the installed slide attachment; it has no animation of its own and instead
     * mirrors the pose of whichever model was just drawn.
     */
    private static final GeoItemRenderer<Glock17SlideItem> SLIDE_RENDERER =
            new GeoItemRenderer<>(new GeoModel<Glock17SlideItem>() {
                @Override
                public net.minecraft.resources.ResourceLocation getModelResource(Glock17SlideItem animatable) {
                    return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("syvilor",
                            "geo/weapon/gun/receiver/gslide.geo.json");
                }

                @Override
                public net.minecraft.resources.ResourceLocation getTextureResource(Glock17SlideItem animatable) {
                    return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("syvilor",
                            "textures/model/glock17.png");
                }

                @Override
                public net.minecraft.resources.ResourceLocation getAnimationResource(Glock17SlideItem animatable) {
                    return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("syvilor",
                            "animations/weapon/glock17.animation.json");
                }

                @Override
                public void setCustomAnimations(Glock17SlideItem animatable, long instanceId,
                                                AnimationState<Glock17SlideItem> animationState) {
                    // slidePoseSource is only non-null while renderSlide is running, so a slide
                    // render outside that window keeps its own pose.
                    if (slidePoseSource == null) return;
                    copyBonePose(slidePoseSource, this, "Waist");
                    copyBonePose(slidePoseSource, this, "Body");
                    copyBonePose(slidePoseSource, this, "Right Arm");
                    copyBonePose(slidePoseSource, this, "gun");
                    Glock17ItemModel.applySlideLock(this);
                }
            });

    /**
     * Returns the firearm's "receiver" mod only when it is the Glock 17 slide item; any other item
     * or attachment yields EMPTY, which makes renderSlide draw nothing.
     */
    private static ItemStack getSlideStack(ItemStack stack) {
        if (stack.getItem() instanceof FirearmItem gun) {
            ItemStack slide = gun.getInstalledModStack(stack, "receiver");
            return slide.is(ModItems.GLOCK17_SLIDE.get()) ? slide : ItemStack.EMPTY;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Must run after the gun model has been rendered, because setCustomAnimations copies the bone
     * pose that render left in poseSource; the static source is cleared afterwards so later slide
     * renders do not reuse it.
     */
    private static void renderSlide(ItemStack stack,
                                    net.minecraft.world.item.ItemDisplayContext context,
                                    PoseStack poseStack,
                                    MultiBufferSource bufferSource,
                                    int packedLight,
                                    int packedOverlay,
                                    GeoModel<?> poseSource) {
        ItemStack slide = getSlideStack(stack);
        if (slide.isEmpty()) return;

        slidePoseSource = poseSource;
        SLIDE_RENDERER.renderByItem(slide, context, poseStack, bufferSource, packedLight, packedOverlay);
        slidePoseSource = null;
    }

    /**
     * Copies rotation, position and scale of one named bone; if either model lacks the bone
     * nothing is copied.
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

    private GeoItemRenderer<Glock17IconAnimatable> iconRenderer() {
        return ICON_RENDERER;
    }

    /**
     * Returns null when no character data is loaded, which makes renderByItem skip the arm;
     * otherwise picks the BEAR arm for BEAR characters and the USEC arm for every other side.
     */
    private GeoItemRenderer<M9A3ArmAnimatable> armRenderer() {
        CharacterData ch = ClientPlayerData.getCharacter();
        if (ch == null) return null;
        ensureArmRenderers();
        return ch.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    @Override
    public void renderByItem(ItemStack stack,
                             net.minecraft.world.item.ItemDisplayContext context,
                             PoseStack poseStack,
                             MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {

        // Published so the model can read the stack being drawn while it sets up its bones.
        M9A3ItemModel.currentStack = stack;

        // Outer push balanced by the pop at the end of each branch, so none of the transforms
        // below leak to the caller.
        poseStack.pushPose();

        // GUI / third-person / ground: fixed display transforms
        if (context != net.minecraft.world.item.ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && context != net.minecraft.world.item.ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {

            // Ground and other contexts set isGuiRender too, so the model treats them as GUI
            // views; only third-person hands set isHeldRender.
            if      (context == net.minecraft.world.item.ItemDisplayContext.GUI) {
                M9A3ItemModel.isGuiRender = true;

                poseStack.translate(GUI_POS_X, GUI_POS_Y, GUI_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GUI_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(GUI_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(GUI_ROT_Z));
                poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
            }
            else if (context == net.minecraft.world.item.ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    || context == net.minecraft.world.item.ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {

                M9A3ItemModel.isHeldRender = true;
                poseStack.translate(TPP_POS_X, TPP_POS_Y, TPP_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(TPP_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(TPP_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(TPP_ROT_Z));
                poseStack.scale(TPP_SCALE, TPP_SCALE, TPP_SCALE);

            } else {
                M9A3ItemModel.isGuiRender = true;
                poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            }

            // Within this branch the icon model is used for everything except third-person hands.
            boolean isIconContext = (context == net.minecraft.world.item.ItemDisplayContext.GUI
                    || (context != net.minecraft.world.item.ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    && context != net.minecraft.world.item.ItemDisplayContext.THIRD_PERSON_LEFT_HAND));

            // The magazine bone is hidden when no magazine is loaded, and the no_empty bone is
            // hidden when the magazine has no ammo; the same model that will be drawn is the one
            // changed.
            if (stack.getItem() instanceof FirearmItem gun) {
                boolean magHidden = !gun.hasMagazineLoaded(stack);
                GeoModel<?> iconOrLiveModel = isIconContext ? iconRenderer().getGeoModel() : getGeoModel();
                iconOrLiveModel.getBone("mag").ifPresent(b -> b.setHidden(magHidden));
                boolean magAmmoEmpty = gun.isMagazineEmpty(stack);
                iconOrLiveModel.getBone("no_empty").ifPresent(b -> b.setHidden(magAmmoEmpty));
            }

            if (isIconContext) iconRenderer().renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            else super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            // The slide copies its pose from the same model that was just drawn, icon or live.
            renderSlide(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                    isIconContext ? iconRenderer().getGeoModel() : getGeoModel());

            // Flags are cleared before returning so the next render of any context starts from
            // false.
            M9A3ItemModel.isGuiRender = false;
            M9A3ItemModel.isHeldRender = false;
            M9A3ItemModel.currentStack = null;
            poseStack.popPose();
            return;
        }

        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        // ads blends the handler's previous and current smoothed aim values by the partial tick; 0
        // is hip fire and 1 is fully aimed.
        float ads = Mth.lerp(partial, ClientFirearmHandler.adsSmoothPrev, ClientFirearmHandler.adsSmooth);

        // Two translations are summed: for example at ads 0.5 the X offset is -0.405 from the
        // first plus -0.30 from the second, midway between -0.65 at hip and -0.76 when aimed.
        poseStack.translate(
                Mth.lerp(ads, 0f, ADS_X),
                Mth.lerp(ads, 0f, ADS_Y),
                Mth.lerp(ads, 0f, ADS_Z));

        poseStack.translate(
                Mth.lerp(ads, HIP_POS_X, ADS_POS_X),
                Mth.lerp(ads, HIP_POS_Y, ADS_POS_Y),
                FPP_POS_Z);

        poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(ads, HIP_TILT, ADS_TILT)));
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(ads, HIP_TILT, ADS_TILT)));

        // adsFactor scales every movement-driven effect, e.g. at full aim with a sway scale of 1
        // it is 0.05, so a 10-degree sway becomes 0.5 degrees; breathFactor has its own, smaller
        // aimed multiplier.
        float adsFactor   = Mth.lerp(ads, 1f, ADS_SWAY_MULT);
        adsFactor *= ClientFirearmHandler.swayScale(stack);
        float breathFactor = Mth.lerp(ads, 1f, ADS_BREATH_MULT);

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // Sway state advances once per rendered first-person frame, so its speed follows frame
            // rate rather than game ticks.
            updateSway(mc.player.getYRot(), mc.player.getXRot());
            poseStack.translate(swayX * 0.003f * adsFactor, swayY * 0.003f * adsFactor, 0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(swayX * 0.4f * adsFactor));
            poseStack.mulPose(Axis.YP.rotationDegrees(swayX * 1.0f * adsFactor));
            poseStack.mulPose(Axis.XP.rotationDegrees(swayY * 1.0f * adsFactor));

            // Rotates world velocity into player space: with yaw 0 and vel.z 0.1, forward is 0.1
            // and strafe 0.
            float yawRad = (float) Math.toRadians(mc.player.getYRot());
            Vec3 vel = mc.player.getDeltaMovement();
            float strafe  = (float)( vel.x * Math.cos(yawRad) + vel.z * Math.sin(yawRad));
            float forward = (float)(-vel.x * Math.sin(yawRad) + vel.z * Math.cos(yawRad));

            // Inputs are scaled by 8 and clamped to plus or minus 1, then smoothed; forward 0.1
            // gives a target of 0.8, and the first frame moves forwardSmooth from 0 to 0.064.
            strafeSmooth  = Mth.lerp(STRAFE_SMOOTH,  strafeSmooth,  Mth.clamp(strafe  * 8f, -1f, 1f));
            forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth, Mth.clamp(forward * 8f, -1f, 1f));

            poseStack.translate(strafeSmooth * STRAFE_TRANS * adsFactor, 0f, -forwardSmooth * FORWARD_TRANS * adsFactor);
            poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth  * STRAFE_TILT  * adsFactor));
            poseStack.mulPose(Axis.XP.rotationDegrees( forwardSmooth * FORWARD_TILT * adsFactor));

            boolean sprinting = mc.player.isSprinting();
            sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth, sprinting ? 1f : 0f);

            // Walk strength is the per-tick walk distance times 20, clamped to 0..1, so a delta of
            // 0.03 targets 0.6 and standing still targets 0.
            float walkDelta = Math.abs(mc.player.walkDist - mc.player.walkDistO);
            walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth, Mth.clamp(walkDelta * 20f, 0f, 1f));
            // Walk bob multiplier blends from 1 toward SPRINT_BOB_MULT as sprintSmooth goes from 0
            // to 1.
            float sprintBobMult = 1f + sprintSmooth * (SPRINT_BOB_MULT - 1f);
            // The bob phase uses the partial-tick interpolated walk distance so it advances
            // smoothly between ticks; the horizontal term runs 1.5 times faster than the vertical.
            float interpWalkDist = Mth.lerp(partial, mc.player.walkDistO, mc.player.walkDist);
            float phase  = interpWalkDist * WALK_FREQ;
            float wY = (float)Math.sin(phase)            * WALK_AMP_Y * walkSmooth * sprintBobMult * adsFactor;
            float wX = (float)Math.sin(phase * 1.5f)     * WALK_AMP_X * walkSmooth * sprintBobMult * adsFactor;
            poseStack.translate(wX * 0.03f, wY * 0.01f, 0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(wX));

            poseStack.translate(0f, sprintSmooth * SPRINT_LOWER_Y, 0f);
            poseStack.mulPose(Axis.XP.rotationDegrees(sprintSmooth * SPRINT_TILT_X));
            poseStack.mulPose(Axis.ZP.rotationDegrees(sprintSmooth * SPRINT_TILT_Z));

            // Breathing is a slow sine in t, where 6.2831855 is 2π: with BREATH_FREQ 0.22 the
            // vertical term repeats every 1/0.22, about 4.5 units of t, and the horizontal term
            // runs at 0.62 of that rate with a phase shift.
            float t = M9A3ItemModel.animTick / 20f;
            float bY = (float)Math.sin(t * BREATH_FREQ * 6.2831855f)                * BREATH_AMP * breathFactor;
            float bX = (float)Math.sin(t * BREATH_FREQ * 6.2831855f * 0.62f + 1.1f) * BREATH_AMP * 0.3f * breathFactor;
            poseStack.translate(bX * 0.008f, bY * 0.008f, 0f);
            poseStack.mulPose(Axis.XP.rotationDegrees(bY));
            poseStack.mulPose(Axis.ZP.rotationDegrees(bX));

            {
                // Lean shifts and rolls the gun opposite to the lean value; tiny values below
                // 0.001 are ignored.
                float lean = LeanClientData.getRenderSmooth(partial);
                if (Math.abs(lean) > 0.001f) {
                    poseStack.translate(-lean * 0.05f, lean * 0.012f, 0f);
                    poseStack.mulPose(Axis.ZP.rotationDegrees(-lean * 1.5f));
                }
            }
        }

        // Wall retraction applies even without a player; at retract 0.5 the gun moves down 0.04,
        // back 0.175 and pitches -45 degrees.
        float retract = Mth.lerp(partial,
                ClientFirearmHandler.wallRetractPrev,
                ClientFirearmHandler.wallRetract);
        if (retract > 0.001f) {
            poseStack.translate(0f, -retract * 0.08f, retract * 0.35f);
            poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90f));
        }

        // Recoil kick is applied only once either component exceeds 0.1; vertical pitch also
        // pushes the gun along Z, scaled by adsFactor.
        float hk = ClientFirearmHandler.modelHKick;
        float vk = ClientFirearmHandler.modelVPitch;
        if (Math.abs(hk) > 0.1f || Math.abs(vk) > 0.1f) {
            poseStack.translate(0f, 0f, vk * 0.1f * adsFactor);
            poseStack.mulPose(Axis.YP.rotationDegrees(hk * 2f));
            poseStack.mulPose(Axis.XP.rotationDegrees(vk * 1f));
        }

        // Jump and landing sway lifts, pushes and pitches the gun in proportion to the handler's
        // current value.
        float jls = ClientFirearmHandler.jumpLandSway;
        if (Math.abs(jls) > 0.001f) {
            poseStack.translate(0f, jls * 0.008f, jls * 0.004f);
            poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
        }

        float lr = ClientFirearmHandler.landingRoll;
        if (Math.abs(lr) > 0.001f) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(lr * 0.6f));
        }


        // Fall sway uses several sines with different frequencies and phases over the animation
        // clock, so the motion does not repeat in an obvious rhythm.
        float fs = ClientFirearmHandler.fallSway;
        if (Math.abs(fs) > 0.001f) {
            double ft = (ClientAnimClock.tick + partial) * 0.08;
            poseStack.translate(
                    (float) Math.sin(ft * 2.3 + 0.7) * fs * 0.03f,
                    (float) Math.sin(ft * 1.9 + 1.1) * fs * 0.02f,
                    (float) Math.sin(ft * 3.1 + 2.3) * fs * 0.015f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(
                    (float) Math.sin(ft * 2.5) * fs * 0.15f));
        }

        // Inner push limits the gun offset and consumable scale to the gun and slide; the arm
        // drawn after the pop keeps all the motion transforms but not these two.
        poseStack.pushPose();

        poseStack.translate(GUN_OFFSET_X, GUN_OFFSET_Y, GUN_OFFSET_Z);
        FirearmRenderVisibility.applyConsumableScale(poseStack);

        // isFppRender is true only for the gun and slide draws, not for the arm.
        M9A3ItemModel.isFppRender = true;
        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        renderSlide(stack, context, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
        M9A3ItemModel.isFppRender = false;

        poseStack.popPose();
        GeoItemRenderer<M9A3ArmAnimatable> arm = armRenderer();
        if (arm != null) arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);

        poseStack.popPose();
    }

    public static volatile net.minecraft.world.phys.Vec3  lastMuzzlePos  = null;
    public static volatile net.minecraft.world.phys.Vec3  lastMuzzleDir  = null;
    public static volatile long                           lastMuzzleTick = -1;
    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone,
                                  VertexConsumer buffer, int packedLight,
                                  int packedOverlay, int colour) {
        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
    }

    /**
     * Clears all spring and smoothing state and restores the NaN sentinels so the next updateSway
     * call starts fresh.
     */
    public static void resetSway() {
        targetY = 0; targetX = 0; velY = 0; velX = 0; swayY = 0; swayX = 0;
        sprintSmooth = 0f; forwardSmooth = 0f; strafeSmooth = 0f; walkSmooth = 0f;
        lastPitch = Float.NaN; lastYaw = Float.NaN;
    }
    /**
     * Starts from a reset state with sway already displaced; swayY of -20 is outside MAX_SWAY, and
     * the next updateSway only records angles, so the offset is pulled back into range on the call
     * after that.
     */
    public static void onDraw() {
        resetSway();
        swayY = -20f; swayX = 3f;
    }

    // Damped spring that follows the decaying target built from look deltas
    private static void updateSway(float yaw, float pitch) {
        // Yaw is wrapped so crossing between 179 and -179 degrees counts as a 2-degree turn rather
        // than 358.
        if (Float.isNaN(lastYaw)) { lastYaw = yaw; lastPitch = pitch; return; }
        float dy = Mth.wrapDegrees(yaw - lastYaw);
        float dp = pitch - lastPitch;
        lastYaw = yaw; lastPitch = pitch;
        // Worked step: a 10-degree yaw change from rest gives targetX = -1.5, velX = -0.12 × 1.5 =
        // -0.18 and swayX = -0.18, so the gun lags opposite to the turn.
        targetX  = Mth.clamp(targetX * TARGET_DECAY - dy * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY  = Mth.clamp(targetY * TARGET_DECAY - dp * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        velX += -STIFFNESS * (swayX - targetX) - DAMPING * velX;
        velY += -STIFFNESS * (swayY - targetY) - DAMPING * velY;
        swayX = Mth.clamp(swayX + velX, -MAX_SWAY, MAX_SWAY);
        swayY = Mth.clamp(swayY + velY, -MAX_SWAY, MAX_SWAY);
    }
    @Override
    protected void renderInGui(ItemDisplayContext transformType,
                               PoseStack poseStack, MultiBufferSource bufferSource,
                               int packedLight, int packedOverlay, float partialTick) {
        // The GUI render always receives a partial tick of 0, whatever value was passed in.
        super.renderInGui(transformType, poseStack, bufferSource, packedLight, packedOverlay, 0.0f);
    }

}
