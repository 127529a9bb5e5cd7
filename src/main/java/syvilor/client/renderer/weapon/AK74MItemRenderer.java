/*
 * Renders AK74Item weapons through GeckoLib, choosing a pose by display context. In first person
 * it stacks aim transition, mouse-look spring sway, movement tilt, walk and breathing bob, lean,
 * wall retract, recoil and landing effects onto the pose stack. It then renders the live model and
 * its attachment overlays, then the BEAR or USEC arm model under the same motion. Other contexts
 * apply a fixed placement, pick an icon model or the live model, set magazine bone visibility on
 * that model, and render it with the same overlays. Static flags on AK74ItemModel carry the
 * current stack and context into model callbacks during a call, and the muzzle bone's world pose
 * is published through static fields.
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
import syvilor.client.model.weapon.ak74.AK102IconModel;
import syvilor.client.model.weapon.ak74.AK74ArmAnimatable;
import syvilor.client.model.weapon.ak74.AK74IconAnimatable;
import syvilor.client.model.weapon.ak74.AK74IconModel;
import syvilor.client.model.weapon.ak74.AK74ItemModel;
import syvilor.client.model.weapon.ak74.AK74MIconModel;
import syvilor.client.model.weapon.ak74.AK74MItemModel;
import syvilor.client.model.weapon.ak74.AKS74UIconModel;
import syvilor.client.renderer.weaponmod.AK74MuzzleBrakeOverlay;
import syvilor.client.renderer.weaponmod.AKS74UMuzzleBrakeOverlay;
import syvilor.client.renderer.weaponmod.DustCoverOverlay;
import syvilor.client.renderer.weaponmod.GasTubeOverlay;
import syvilor.client.renderer.weaponmod.PBS1SuppressorOverlay;
import syvilor.client.renderer.weaponmod.RearSightOverlay;
import syvilor.client.renderer.weaponmod.Rotor43SuppressorOverlay;
import syvilor.client.renderer.weaponmod.WeaponPartOverlay;
import syvilor.client.weapon.MagazineVisualState;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.firearm.AK102Item;
import syvilor.items.firearm.AK103Item;
import syvilor.items.firearm.AK104Item;
import syvilor.items.firearm.AK105Item;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.AKS74UItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.MolotMag75Item;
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
 * One instance can serve every stack. The sway, smoothing and handguard pose-source fields are
 * static, so their state is shared by all instances and by both first-person hand contexts.
 */
public class AK74MItemRenderer extends GeoItemRenderer<AK74Item> {
    /**
     * Magazine skins that magazineBoneTextureOverride swaps in for the 6l20, 6l23 and ak55 bones.
     * They replace the model's texture for those bones only.
     */
    private static final ResourceLocation AK_6L20_TEXTURE = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l20.png");
    private static final ResourceLocation AK_6L23_TEXTURE = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l23.png");
    private static final ResourceLocation AKM_MAG_TEXTURE = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/akm.png");
    /**
     * Drum overlay built once and shared. It is drawn only from renderAk103MolotDrum, with the
     * weapon model passed in as its pose source.
     */
    private static final WeaponPartOverlay<MolotMag75Item> MOLOT_DRUM = new WeaponPartOverlay<>(
            "geo/weapon/gun/magazine/molot75.geo.json",
            "textures/model/molot75.png",
            "animations/weapon/ak74.animation.json",
            "mag"
    ).withPerFramePose();

    /**
     * Two gates apply. The stack must be an AK103Item or AK104Item, and
     * AKMItemRenderer.hasMolotDrum must accept it; any other stack returns without drawing. The
     * overlay is given the registered MOLOT_MAG_75 item, not the gun stack.
     */
    private static void renderAk103MolotDrum(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                                             MultiBufferSource bufferSource, int packedLight, int packedOverlay,
                                             GeoModel<?> weaponModel) {
        if (!(stack.getItem() instanceof AK103Item) && !(stack.getItem() instanceof AK104Item)) {
            return;
        }
        if (!AKMItemRenderer.hasMolotDrum(stack)) {
            return;
        }
        MOLOT_DRUM.render((MolotMag75Item) ModItems.MOLOT_MAG_75.get(), context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
    }
    // Indexed by active weapon slot: [1] when on back, otherwise [0]
    private static final float[] targetX = {0f, 0f};
    /**
     * targetX/targetY hold where mouse motion pushes the weapon. swayX/swayY hold the spring's
     * current offset in degrees, and velX/velY hold its velocity per updateSway call.
     */
    private static final float[] targetY = {0f, 0f};
    private static final float[] swayX   = {0f, 0f};
    private static final float[] swayY   = {0f, 0f};
    private static final float[] velX    = {0f, 0f};
    private static final float[] velY    = {0f, 0f};
    /**
     * NaN means "no previous angle". The next updateSway call then only records the camera angles,
     * so the first frame after a reset cannot jump from a stale delta.
     */
    private static final float[] lastYaw  = {Float.NaN, Float.NaN};
    private static final float[] lastPitch = {Float.NaN, Float.NaN};

    // ── Sway tuning ───────────────────────────────────────────────────────────
    // All values in degrees unless noted.
    private static final float INPUT_SCALE  = 0.15f;  // how much mouse motion nudges the target (lower = softer)
    /**
     * Applied once per updateSway call, so an untouched target shrinks geometrically. After 10
     * frames, 0.90^10 ≈ 0.35 of it remains.
     */
    private static final float TARGET_DECAY = 0.90f;  // target returns to center each frame (lower = snappier return)
    /**
     * The velocity step works out to vel·(1 − DAMPING) − STIFFNESS·(sway − target). With sway 10°
     * off target and zero velocity, the first step gives −1.2°.
     */
    private static final float STIFFNESS    = 0.12f;  // spring pull toward target (lower = looser follow)
    private static final float DAMPING      = 0.50f;  // velocity damping (higher = less overshoot)
    /**
     * Clamps both target and sway, but only inside updateSway. A value seeded by onDraw can render
     * beyond it until the second call after the draw.
     */
    private static final float MAX_SWAY     = 10.0f;   // hard cap in each axis

    // Breathing bob — applied on top of mouse sway, never touched by input
    private static final float BREATH_FREQ  = 0.22f;  // cycles per second (~slow breath)
    /**
     * animTick / 20 is used as seconds, so at 0.22 cycles per second one breath lasts about 4.5 s.
     */
    private static final float BREATH_AMP   = 1.5f;   // degrees peak amplitude

    // ADS sway multipliers
    private static final float ADS_SWAY_MULT   = 0.05f;   // very stable in ADS
    /**
     * Both multipliers are reached only at full aim, since _ads lerps from 1 toward them.
     * Half-aimed sway, for example, is lerp(0.5, 1, 0.05) = 0.525 before swayScale.
     */
    private static final float ADS_BREATH_MULT = 0.025f;  // minimal breath bob in ADS

    // ── Walk bob ──────────────────────────────────────────────────────────────
    private static float walkSmooth = 0f;
    /**
     * Each frame walkSmooth moves 8% of the way to the clamped walk speed. Starting from 0 at full
     * speed, it reaches 1 − 0.92^10 ≈ 0.57 after 10 frames.
     */
    private static final float WALK_SMOOTH = 0.08f;
    /**
     * The bob phase advances with distance walked, not time. Standing still freezes the phase
     * while walkSmooth fades the amplitude out.
     */
    private static final float WALK_FREQ   = 3.2f;    // phase multiplier on interpolated walkDist
    private static final float WALK_AMP_Y  = 4.0f;    // vertical degrees peak
    private static final float WALK_AMP_X  = 0.8f;    // lateral degrees peak

    // ── Strafe / forward tilt ─────────────────────────────────────────────────
    private static float strafeSmooth  = 0f;
    /**
     * Velocity is scaled by 8 and clamped to ±1 before this smoothing. Sideways motion of 0.1
     * blocks per tick gives a target of 0.8, which settles to 0.8 × 4° = 3.2° of tilt at hip fire.
     */
    private static final float STRAFE_SMOOTH = 0.10f;
    private static final float STRAFE_TILT   = 4.0f;   // Z degrees
    private static final float STRAFE_TRANS  = 0.012f; // X blocks

    /**
     * Forward motion follows the same scheme. It shifts the weapon along Z by −forwardSmooth ×
     * FORWARD_TRANS and pitches it by forwardSmooth × FORWARD_TILT.
     */
    private static float forwardSmooth = 0f;
    private static final float FORWARD_SMOOTH = 0.08f;
    private static final float FORWARD_TILT   = 2.0f;   // X degrees
    private static final float FORWARD_TRANS  = 0.008f; // Z blocks

    // ── Sprint pose ───────────────────────────────────────────────────────────
    private static float sprintSmooth      = 0f;
    private static final float SPRINT_SMOOTH     = 0.0f;
    private static final float SPRINT_LOWER_Y    = -0.0f;  // drop gun below normal
    private static final float SPRINT_TILT_X     = 0.0f;  // pitch down
    private static final float SPRINT_TILT_Z     = 0.0f;   // slight Z roll
    private static final float SPRINT_BOB_MULT   = 0.0f;   // suppress walk bob
    /**
     * Applied only to the weapon and overlay render, inside its own push/pop, so the arm model is
     * never shifted by it.
     */
    private static final float GUN_OFFSET_X =  0.0f;
    private static final float GUN_OFFSET_Y =  0;
    private static final float GUN_OFFSET_Z =  0.0f;

    private static final float[] ICON_XFORM = {1.2f, -0.55f, 0f, -92f, -0f, 90f, 0.7f};   // [x,y,z, rotX,rotY,rotZ, scale]
    /**
     * Used in the GUI branch for stacks that sharesAk102Body accepts. Other stacks use X 1.2, Y
     * −1.4 and scale 1 there.
     */
    private static final float AK102_ICON_X     =  1.0f;
    private static final float AK102_ICON_Y     = -1.4f;
    private static final float AK102_ICON_SCALE = 1.0f;

    // ── Ground item pose ──────────────────────────────────────────────────────
    private static final float GROUND_POS_X  = -1.4f;
    private static final float GROUND_POS_Y  = 0.2f;
    private static final float GROUND_POS_Z  =  1.5f;
    private static final float GROUND_ROT_Y  = 0f;
    private static final float GROUND_ROT_X  = 90f;
    private static final float GROUND_ROT_Z  = -90f;
    private static final float GROUND_SCALE  = 1f;
    private static final float TO_RAD = (float) (Math.PI / 180.0);

    /** AK-102 / AK-104 / AK-105 share the AK-102 icon body. */
    private static boolean sharesAk102Body(ItemStack stack) {
        // These are instanceof checks, so subclasses of the three item classes also match. The
        // same test picks both the GUI offset and the icon renderer, which keeps the two in step.
        return stack.getItem() instanceof AK102Item
                || stack.getItem() instanceof AK104Item
                || stack.getItem() instanceof AK105Item;
    }

    private static float[] iconXform(ItemStack stack) {
        return ICON_XFORM;
    }

    /**
     * Builds an arm renderer whose geometry and texture are fixed at creation but whose animation
     * is resolved on every lookup. While AK74ItemModel.currentStack is set, it uses
     * AK74MItemModel.animation() as of that moment; otherwise it uses the animation captured here.
     * Whatever stack is passed in, it renders its own AK74_ARM_ANIM stack, created on first use,
     * so the arm has an animatable separate from the gun's.
     */
    private static GeoItemRenderer<AK74ArmAnimatable> makeArmRenderer(
            ResourceLocation geo, ResourceLocation texture,
            ResourceLocation animation) {
        return new GeoItemRenderer<AK74ArmAnimatable>(new GeoModel<AK74ArmAnimatable>() {
            @Override public ResourceLocation getModelResource(AK74ArmAnimatable a)    { return FppArmAssets.geo(geo); }
            @Override public ResourceLocation getTextureResource(AK74ArmAnimatable a) { return FppArmAssets.texture(texture); }
            @Override public ResourceLocation getAnimationResource(AK74ArmAnimatable a) {
                return AK74ItemModel.currentStack != null ? AK74MItemModel.animation() : animation;
            }
        }) {
            private ItemStack armStack;
            @Override
            public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
                                     MultiBufferSource buf, int light, int overlay) {
                if (armStack == null) {
                    armStack = new ItemStack(ModItems.AK74_ARM_ANIM.get());
                }
                super.renderByItem(armStack, ctx, ps, buf, light, overlay);
            }
        };
    }

    private static final ResourceLocation AKS74U_HANDGUARD_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/aks74u_wooden_handguard.png");
    private static final ResourceLocation AKS74U_B11_HANDGUARD_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/b11.png");
    /**
     * Set by renderAks74uHandguard only for the length of one handguard render, then cleared.
     * While it is non-null, both handguard models copy their Waist, Body, Right Arm and gun bones
     * from it, so the handguard follows the weapon's current pose.
     */
    private static GeoModel<?> aks74uHandguardPoseSource;
    /**
     * Wooden handguard drawn as a separate GeckoLib model over the AKS_74U. It loads the same
     * animation file as the live AK74MItemModel.
     */
    private static final GeoItemRenderer<AKS74UWoodenHandguardItem> AKS74U_HANDGUARD_RENDERER =
            new GeoItemRenderer<>(new GeoModel<AKS74UWoodenHandguardItem>() {
                @Override
                public ResourceLocation getModelResource(AKS74UWoodenHandguardItem a) {
                    return ResourceLocation.fromNamespaceAndPath("syvilor",
                            "geo/weapon/gun/handguard/aks74u_wooden_handguard.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(AKS74UWoodenHandguardItem a) {
                    return AKS74U_HANDGUARD_TEXTURE;
                }

                @Override
                public ResourceLocation getAnimationResource(AKS74UWoodenHandguardItem a) {
                    return AK74MItemModel.animation();
                }

                @Override
                public void setCustomAnimations(AKS74UWoodenHandguardItem animatable, long instanceId,
                                                AnimationState<AKS74UWoodenHandguardItem> animationState) {
                    // Copy the bones only when a pose source exists. The early return keeps the
                    // fixed fallback below from overwriting the copied gun pose.
                    if (aks74uHandguardPoseSource != null) {
                        copyBonePose(aks74uHandguardPoseSource, this, "Waist");
                        copyBonePose(aks74uHandguardPoseSource, this, "Body");
                        copyBonePose(aks74uHandguardPoseSource, this, "Right Arm");
                        copyBonePose(aks74uHandguardPoseSource, this, "gun");
                        return;
                    }
                    // Without a pose source, the gun bone gets a fixed pose. In GUI or holster
                    // renders it is pitched 1.9198622 rad (110°), moved to (−6, 12, 1) and scaled
                    // to (0.09, 0.08, 0.05). Elsewhere only its scale is set, to (0.12, 0.12,
                    // 0.09), and rotation and position keep their animated values.
                    getBone("gun").ifPresent(b -> {
                        if (AK74ItemModel.isGuiRender || AK74ItemModel.isHolsterRender) {
                            b.setRotX(1.9198622f);
                            b.setRotY(0f);
                            b.setRotZ(0f);
                            b.setPosX(-6.0f);
                            b.setPosY(12.0f);
                            b.setPosZ(1.0f);
                            b.setScaleX(0.09f);
                            b.setScaleY(0.08f);
                            b.setScaleZ(0.05f);
                        } else {
                            b.setScaleX(0.12f);
                            b.setScaleY(0.12f);
                            b.setScaleZ(0.09f);
                        }
                    });
                }
            });

    /**
     * Same wiring as the wooden handguard renderer, but for the B11 model and with an extra kacvfg
     * bone toggle.
     */
    private static final GeoItemRenderer<AKS74UB11HandguardItem> AKS74U_B11_HANDGUARD_RENDERER =
            new GeoItemRenderer<>(new GeoModel<AKS74UB11HandguardItem>() {
                @Override
                public ResourceLocation getModelResource(AKS74UB11HandguardItem a) {
                    return ResourceLocation.fromNamespaceAndPath("syvilor",
                            "geo/weapon/gun/handguard/b11.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(AKS74UB11HandguardItem a) {
                    return AKS74U_B11_HANDGUARD_TEXTURE;
                }

                @Override
                public ResourceLocation getAnimationResource(AKS74UB11HandguardItem a) {
                    return AK74MItemModel.animation();
                }

                @Override
                public void setCustomAnimations(AKS74UB11HandguardItem animatable, long instanceId,
                                                AnimationState<AKS74UB11HandguardItem> animationState) {
                    // The foregrip bone shows only while a KAC vertical foregrip is fitted to the
                    // stack being rendered, and stays hidden when currentStack is null. This runs
                    // before the pose copy, so it applies on both paths.
                    boolean vfg = AK74ItemModel.currentStack != null
                            && KACVerticalForegripItem.isFittedTo(AK74ItemModel.currentStack);
                    getBone("kacvfg").ifPresent(b -> b.setHidden(!vfg));
                    if (aks74uHandguardPoseSource != null) {
                        copyBonePose(aks74uHandguardPoseSource, this, "Waist");
                        copyBonePose(aks74uHandguardPoseSource, this, "Body");
                        copyBonePose(aks74uHandguardPoseSource, this, "Right Arm");
                        copyBonePose(aks74uHandguardPoseSource, this, "gun");
                        return;
                    }
                    getBone("gun").ifPresent(b -> {
                        if (AK74ItemModel.isGuiRender || AK74ItemModel.isHolsterRender) {
                            b.setRotX(1.9198622f);
                            b.setRotY(0f);
                            b.setRotZ(0f);
                            b.setPosX(-6.0f);
                            b.setPosY(12.0f);
                            b.setPosZ(1.0f);
                            b.setScaleX(0.09f);
                            b.setScaleY(0.08f);
                            b.setScaleZ(0.05f);
                        } else {
                            b.setScaleX(0.12f);
                            b.setScaleY(0.12f);
                            b.setScaleZ(0.09f);
                        }
                    });
                }
            });

    // ── Standard BEAR / USEC arm renderers for first person ──────
    private static final ResourceLocation BEAR_ARM_GEO =
            ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/bear/bearstandard.geo.json");
    private static final ResourceLocation BEAR_ARM_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/bear/bearstandard.png");
    private static final ResourceLocation USEC_ARM_GEO =
            ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/usec/usecstandard.geo.json");
    private static final ResourceLocation USEC_ARM_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/usec/usecstandard.png");

    /**
     * One renderer per character side. Both are built on the first first-person render, not at
     * class load.
     */
    private static GeoItemRenderer<AK74ArmAnimatable> BEAR_ARM;
    private static GeoItemRenderer<AK74ArmAnimatable> USEC_ARM;

    private static void ensureArmRenderers() {
        // Checking BEAR_ARM alone is enough, because both fields are assigned in this one method
        // and nowhere else.
        if (BEAR_ARM != null) return;
        BEAR_ARM = makeArmRenderer(BEAR_ARM_GEO, BEAR_ARM_TEXTURE, AK74MItemModel.animation());
        USEC_ARM = makeArmRenderer(USEC_ARM_GEO, USEC_ARM_TEXTURE, AK74MItemModel.animation());
    }


    /**
     * Supplies the live model used by the first-person and third-person hand contexts. Icon and
     * ground contexts render through the static icon renderers instead.
     */
    public AK74MItemRenderer() {
        super(new AK74MItemModel());
    }
    /**
     * Renderer for icon contexts (GUI and ground), backed by AK74IconModel.
     */
    private static final GeoItemRenderer<AK74IconAnimatable> ICON_RENDERER = new GeoItemRenderer<>(new AK74IconModel()) {
        // The incoming stack is ignored; this renderer draws its own AK74M_ICON_ANIM stack, made
        // on first use. This keeps icon animation state apart from held guns.
        private ItemStack iconStack;
        @Override public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
                                           MultiBufferSource buf, int light, int overlay) {
            if (iconStack == null) {
                iconStack = new ItemStack(ModItems.AK74M_ICON_ANIM.get());
            }
            super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
        }

        @Override
        public void renderRecursively(PoseStack poseStack, AK74IconAnimatable animatable, GeoBone bone,
                                      RenderType renderType, MultiBufferSource bufferSource,
                                      VertexConsumer buffer, boolean isReRender, float partialTick,
                                      int packedLight, int packedOverlay, int colour) {
            // Same magazine texture swap as the live renderer, so icon magazines get the 6l20,
            // 6l23 or ak55 skin. It reads AK74ItemModel.currentStack, which renderByItem sets
            // before dispatching here.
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
     * Icon renderer for AKS_74U stacks. Its wiring matches ICON_RENDERER, with AKS74UIconModel
     * geometry and the same AK74M_ICON_ANIM stack.
     */
    private static final GeoItemRenderer<AK74IconAnimatable> AKS74U_ICON_RENDERER =
            new GeoItemRenderer<>(new AKS74UIconModel()) {
                private ItemStack iconStack;

                @Override
                public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
                                         MultiBufferSource buf, int light, int overlay) {
                    if (iconStack == null) {
                        iconStack = new ItemStack(ModItems.AK74M_ICON_ANIM.get());
                    }
                    super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
                }

                @Override
                public void renderRecursively(PoseStack poseStack, AK74IconAnimatable animatable, GeoBone bone,
                                              RenderType renderType, MultiBufferSource bufferSource,
                                              VertexConsumer buffer, boolean isReRender, float partialTick,
                                              int packedLight, int packedOverlay, int colour) {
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
     * Used for stacks that sharesAk102Body accepts. Unlike the other icon renderers, it draws an
     * AK102_ICON_ANIM stack.
     */
    private static final GeoItemRenderer<AK74IconAnimatable> AK102_ICON_RENDERER =
            new GeoItemRenderer<>(new AK102IconModel()) {
                private ItemStack iconStack;

                @Override
                public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
                                         MultiBufferSource buf, int light, int overlay) {
                    if (iconStack == null) {
                        iconStack = new ItemStack(ModItems.AK102_ICON_ANIM.get());
                    }
                    super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
                }

                @Override
                public void renderRecursively(PoseStack poseStack, AK74IconAnimatable animatable, GeoBone bone,
                                              RenderType renderType, MultiBufferSource bufferSource,
                                              VertexConsumer buffer, boolean isReRender, float partialTick,
                                              int packedLight, int packedOverlay, int colour) {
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
     * Used for AK74MItem stacks that the AKS_74U and AK-102-body checks did not claim first.
     */
    private static final GeoItemRenderer<AK74IconAnimatable> AK74M_ICON_RENDERER =
            new GeoItemRenderer<>(new AK74MIconModel()) {
                private ItemStack iconStack;

                @Override
                public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
                                         MultiBufferSource buf, int light, int overlay) {
                    if (iconStack == null) {
                        iconStack = new ItemStack(ModItems.AK74M_ICON_ANIM.get());
                    }
                    super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
                }

                @Override
                public void renderRecursively(PoseStack poseStack, AK74IconAnimatable animatable, GeoBone bone,
                                              RenderType renderType, MultiBufferSource bufferSource,
                                              VertexConsumer buffer, boolean isReRender, float partialTick,
                                              int packedLight, int packedOverlay, int colour) {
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
     * Returns null when no character data is loaded, and the first-person path then skips the arm.
     * Any side other than BEAR gets the USEC arm.
     */
    private static GeoItemRenderer<AK74ArmAnimatable> getArmRenderer() {
        CharacterData ch = ClientPlayerData.getCharacter();
        if (ch == null) return null;
        ensureArmRenderers();
        return ch.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    /**
     * Sets currentStack first, so model callbacks and magazineBoneTextureOverride see this stack,
     * then pushes one pose for the whole call. First-person contexts build the full animated pose,
     * render, pop and return early. Every other context applies only a fixed placement and falls
     * through to the shared visibility, dispatch and overlay code, which ends with the matching
     * pop.
     */
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {

        AK74ItemModel.currentStack = stack;
        poseStack.pushPose();

        if (context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {

            // ── ADS transition ────────────────────────────────────────────────────
            float _pt  = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
            // _pt is the frame's partial tick. _ads interpolates the handler's smoothed aim value
            // between the last two ticks: 0 at hip, 1 fully aimed.
            float _ads = Mth.lerp(_pt, ClientFirearmHandler.adsSmoothPrev, ClientFirearmHandler.adsSmooth);

            // Two stacked, lerped offsets form the aim transition. At _ads 0 their sum is (−0.5,
            // −2.30, −0.2); at _ads 1 it is (−0.705, −2.165, −0.18).
            poseStack.translate(
                    Mth.lerp(_ads, 0f, -0.845f),
                    Mth.lerp(_ads, 0f, 0.035f),
                    Mth.lerp(_ads, 0f, -0.18f));

            poseStack.translate(
                    Mth.lerp(_ads, -0.5f,  0.14f),
                    Mth.lerp(_ads, -2.30f,  -2.2f),
                    Mth.lerp(_ads, -0.2f,  -0.0f));
            // AKMItemRenderer.applyB19Xps32Ads receives the stack and _ads after the base offsets,
            // so any shift it adds is relative to them.
            AKMItemRenderer.applyB19Xps32Ads(poseStack, stack, _ads);
            poseStack.mulPose(Axis.XP.rotationDegrees(
                    Mth.lerp(_ads, 0f, 0f)));
            poseStack.mulPose(Axis.YP.rotationDegrees(
                    Mth.lerp(_ads, -0.0f, -0.0f)));
            poseStack.scale(1f, 1f, 1f);

            // _swayMult scales the motion effects below: sway, strafe and forward tilt, walk bob
            // and the recoil push. At full aim it is 0.05 × swayScale(stack). Breathing uses its
            // own _breathMult.
            float _swayMult   = Mth.lerp(_ads, 1f, ADS_SWAY_MULT);
             _swayMult *= ClientFirearmHandler.swayScale(stack);
            float _breathMult = Mth.lerp(_ads, 1f, ADS_BREATH_MULT);

            // Slot 1 is used when the active weapon slot is ON_BACK, otherwise slot 0 (also with
            // no character). Each slot keeps its own spring state.
            int slot = getActiveSlotIndex();
            Minecraft mc = Minecraft.getInstance();
            // All player-driven effects need mc.player. Without it, the pose goes straight to the
            // retract, recoil and landing effects, which sit outside this block.
            if (mc.player != null) {

                // Mouse-look sway
                updateSway(slot, mc.player.getYRot(), mc.player.getXRot());
                // The spring was just advanced for this slot. Its result applies as a small shift
                // of 0.003 per degree plus yaw, pitch and a 0.4× roll. At hip, for example, swayX
                // 5° gives a 0.015 shift, 5° of yaw and 2° of roll.
                poseStack.translate(
                        swayX[slot] * 0.003f * _swayMult,
                        swayY[slot] * 0.003f * _swayMult,
                        0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(swayX[slot] * 0.4f  * _swayMult));
                poseStack.mulPose(Axis.YP.rotationDegrees(swayX[slot]         * _swayMult));
                poseStack.mulPose(Axis.XP.rotationDegrees(swayY[slot]         * _swayMult));

                // Strafe tilt + X translation
                float yawRad = (float) Math.toRadians(mc.player.getYRot());
                Vec3 move = mc.player.getDeltaMovement();
                // Projects world velocity onto the player's facing. At yaw 0, forward is move.z
                // and sideways is move.x; at yaw 90°, forward is −move.x and sideways is move.z.
                float strafeVel = (float)(move.x * Math.cos(yawRad) + move.z * Math.sin(yawRad));
                float fwdVel    = (float)(-move.x * Math.sin(yawRad) + move.z * Math.cos(yawRad));

                // Each axis is scaled by 8, clamped to ±1 and eased in, so a velocity spike cannot
                // push the smoothed value past ±1 before the tilt constants apply.
                strafeSmooth  = Mth.lerp(STRAFE_SMOOTH,  strafeSmooth,  Mth.clamp(strafeVel * 8f, -1f, 1f));
                forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth, Mth.clamp(fwdVel    * 8f, -1f, 1f));

                // Sideways motion shifts X and rolls against its own sign. Forward motion shifts
                // along −Z and pitches. All of it shrinks with _swayMult while aiming.
                poseStack.translate(strafeSmooth  * STRAFE_TRANS  * _swayMult, 0f, -forwardSmooth * FORWARD_TRANS * _swayMult);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth  * STRAFE_TILT   * _swayMult));
                poseStack.mulPose(Axis.XP.rotationDegrees( forwardSmooth * FORWARD_TILT  * _swayMult));

                // Sprint pose (disabled when tilts/lower are 0)
                boolean sprinting = mc.player.isSprinting();
                sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth, sprinting ? 1f : 0f);
                float spMult = sprintSmooth;

                // Walk bob, scaled down while sprinting
                float spd = Math.abs(mc.player.walkDist - mc.player.walkDistO);
                // walkDist changes each tick by the distance walked, so ×20 maps 0.05 blocks per
                // tick to a full 1.0, and anything faster clamps there.
                walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth, Mth.clamp(spd * 20f, 0f, 1f));

                float spBob = 1f - spMult * (1f - SPRINT_BOB_MULT);
                // Interpolating walkDist by _pt keeps the bob phase moving smoothly between ticks
                // instead of stepping once per tick.
                float _interpWalkDist = Mth.lerp(_pt, mc.player.walkDistO, mc.player.walkDist);
                float _bobPhase = _interpWalkDist * WALK_FREQ;
                // Vertical bob uses the base phase and lateral bob uses 1.5× it. At full walk, hip
                // fire and no sprint, wy peaks at 4° and wx at 0.8°, giving a 0.04 Y shift, a
                // 0.024 X shift and a 0.8° roll.
                float wy = (float)Math.sin(_bobPhase)       * WALK_AMP_Y * walkSmooth * spBob * _swayMult;
                float wx = (float)Math.sin(_bobPhase * 1.5f) * WALK_AMP_X * walkSmooth * spBob * _swayMult;
                poseStack.translate(wx * 0.03f, wy * 0.01f, 0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(wx));

                // Apply sprint lower + tilt on top
                poseStack.translate(0f, spMult * SPRINT_LOWER_Y, 0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(spMult * SPRINT_TILT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(spMult * SPRINT_TILT_Z));

                // Breathing bob
                float breath = AK74ItemModel.animTick / 20f;
                // bY is a 0.22 Hz sine with a 1.5° peak at hip. bX runs at 0.62× that rate, with a
                // 1.1 rad phase offset and 0.3× amplitude (0.45° peak), so the lateral motion does
                // not track the vertical one.
                float bY = (float)Math.sin(breath * BREATH_FREQ * 2f * (float)Math.PI) * BREATH_AMP * _breathMult;
                float bX = (float)Math.sin(breath * BREATH_FREQ * 2f * (float)Math.PI * 0.62f + 1.1f) * BREATH_AMP * 0.3f * _breathMult;

                // Breath shifts the weapon by 0.008 per degree and also rotates it by the raw
                // degree values.
                poseStack.translate(bX * 0.008f, bY * 0.008f, 0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(bY));
                poseStack.mulPose(Axis.ZP.rotationDegrees(bX));

                // Lean tilt — slight roll so leaning meaningfully changes the view
                float leanTilt = LeanClientData.getRenderSmooth(_pt);
                // Tiny lean values are skipped. A lean of 1 shifts −0.05 in X and +0.012 in Y, and
                // rolls −1.5°.
                if (Math.abs(leanTilt) > 0.001f) {
                    poseStack.translate(-leanTilt * 0.05f, leanTilt * 0.012f, 0f);
                    poseStack.mulPose(Axis.ZP.rotationDegrees(-leanTilt * 1.5f));
                }
            }

            // ── Wall retract: ease the weapon out of the view plane
            // (pulled back + rotated onto its side) so a raised weapon can't
            // clip into walls or the ground.
            float retract = Mth.lerp(_pt, ClientFirearmHandler.wallRetractPrev,
                    ClientFirearmHandler.wallRetract);
            // Runs after sway and regardless of mc.player. At retract 1 the weapon drops 0.08,
            // moves 0.35 along +Z and pitches −90°.
            if (retract > 0.001f) {
                poseStack.translate(0f, -retract * 0.08f, retract * 0.35f);
                poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90f));
            }

            // ── Fire recoil — push-back scaled by swayMult so ADS recoil is proportional
            float hk = ClientFirearmHandler.modelHKick;
            float vk = ClientFirearmHandler.modelVPitch;
            // Recoil applies only once either value exceeds 0.1. The yaw of hk degrees and the
            // pitch of 2 × vk degrees are not scaled by _swayMult; only the Z push is.
            if (Math.abs(hk) > 0.1f || Math.abs(vk) > 0.1f) {
                poseStack.translate(0f, 0f, vk * 0.1f * _swayMult);
                poseStack.mulPose(Axis.YP.rotationDegrees(hk * 1f * 1f));
                poseStack.mulPose(Axis.XP.rotationDegrees(vk * 2f * 1f));
            }

            // ── Landing sway: dip and recover after landing
            float jls = ClientFirearmHandler.jumpLandSway;
            // The sign of jls sets the direction of the dip. At jls 1 it shifts 0.008 in Y and
            // 0.004 in Z and pitches 1.2°.
            if (Math.abs(jls) > 0.001f) {
                poseStack.translate(0f, jls * 0.008f, jls * 0.004f);
                poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
            }

            // Landing roll: sideways tilt
            float lr = ClientFirearmHandler.landingRoll;
            // A landingRoll of 1 rolls the weapon 0.6°. Values within ±0.001 are skipped.
            if (Math.abs(lr) > 0.001f) {
                poseStack.mulPose(Axis.ZP.rotationDegrees(lr * 0.6f));
            }

            // Fall sway: small shake while falling
            float fs = ClientFirearmHandler.fallSway;
            // The shake phase comes from ClientAnimClock.tick plus _pt, so it advances smoothly
            // between ticks. The three axes use different frequencies and offsets so the motion
            // does not follow one line. At fs 1 the peaks are 0.03, 0.02 and 0.015 blocks, with a
            // 0.15° roll.
            if (Math.abs(fs) > 0.001f) {
                double _ft = (ClientAnimClock.tick
                            + _pt) * 0.08;
                poseStack.translate(
                        (float)Math.sin(_ft*2.3+0.7) * fs * 0.030f,
                        (float)Math.sin(_ft*1.9+1.1) * fs * 0.020f,
                        (float)Math.sin(_ft*3.1+2.3) * fs * 0.015f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(
                        (float)Math.sin(_ft*2.5) * fs * 0.15f));
            }

            // The inner push/pop keeps GUN_OFFSET and the consumable scale on the weapon and its
            // overlays only. The arm render after the pop receives just the shared motion
            // transforms.
            poseStack.pushPose();
            poseStack.translate(GUN_OFFSET_X, GUN_OFFSET_Y, GUN_OFFSET_Z);
            FirearmRenderVisibility.applyConsumableScale(poseStack);
            // isFppRender is true only across the weapon and overlay renders. That is the window
            // in which renderCubesOfBone records the muzzle pose.
            AK74ItemModel.isFppRender = true;
            super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            // Overlays run after super.renderByItem, so the live model's bones already hold this
            // frame's pose. Each overlay receives getGeoModel() as its pose source.
            renderAks74uHandguard(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                    getGeoModel());
            AK74ItemRenderer.renderAk74Handguard(stack, context, poseStack, bufferSource, packedLight,
                    packedOverlay, getGeoModel());
            GasTubeOverlay.renderWithDustCover(stack, context, poseStack, bufferSource, packedLight,
                    packedOverlay, getGeoModel());
            RearSightOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                    getGeoModel());
            AK74MuzzleBrakeOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                    getGeoModel());
            AKS74UMuzzleBrakeOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                    getGeoModel());
            PBS1SuppressorOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                    getGeoModel());
            Rotor43SuppressorOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                    getGeoModel());
            renderAk103MolotDrum(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                    getGeoModel());
            AK74ItemRenderer.render6L31Mag(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                    getGeoModel());
            AK74ItemModel.isFppRender = false;
            poseStack.popPose();

            GeoItemRenderer<AK74ArmAnimatable> arm = getArmRenderer();
            if (arm != null) {
                poseStack.pushPose();
                // The arm renderer draws its own arm stack, not the gun stack, under the same
                // motion transforms as the weapon but without GUN_OFFSET.
                arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
                poseStack.popPose();
            }

            // This pop matches the push at the top of the method. The first-person path returns
            // here and does not run the shared code below.
            poseStack.popPose();
            return;

        } else if (context == ItemDisplayContext.GUI) {
            // isGuiRender tells the model and the handguard fallback that this is an icon pose.
            // The shared code clears it at the end of the call.
            AK74ItemModel.isGuiRender = true;
            boolean ak102 = sharesAk102Body(stack);
            // The offset comes first, then a −92° Z, −90° X, 90° Z rotation chain. AK-102-body
            // stacks sit 0.2 less far in X and use AK102_ICON_SCALE.
            poseStack.translate(ak102 ? AK102_ICON_X : 1.2f, ak102 ? AK102_ICON_Y : -1.4f, 0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(-92f));
            poseStack.mulPose(Axis.XP.rotationDegrees(-90f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(90f));
            float iconScale = ak102 ? AK102_ICON_SCALE : 1f;
            poseStack.scale(iconScale, iconScale, iconScale);
        } else if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            // Third-person hand pose: moved to (0.6, 0.7, 0.9), pitched 90° and then rolled −90°.
            // isHeldRender marks the pass for the model.
            AK74ItemModel.isHeldRender = true;
            poseStack.translate(0.6f, 0.7f, 0.9f);
            poseStack.mulPose(Axis.YP.rotationDegrees(0f));
            poseStack.mulPose(Axis.XP.rotationDegrees(90f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(-90f));
            poseStack.scale(1f, 1f, 1f);

        } else {
            //  Dropped / ground entity
            AK74ItemModel.isGuiRender = true;
            // Ground and the other remaining contexts reuse the GUI flag, so the model and the
            // handguard fallback treat them like icons. The pose is a translate, then Y, X and Z
            // rotations, then a uniform scale.
            poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
            poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
            poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
            poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
            poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
        }

        // First person has already returned, so this is false only for the two third-person hand
        // contexts. GUI, ground, fixed and the rest use an icon model; held weapons use the live
        // model.
        boolean isIconContext = context == ItemDisplayContext.GUI
                || (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND);

        // Defaults to the live model. If the stack is not a FirearmItem, no bone visibility
        // changes and this stays the live model even in icon contexts.
        GeoModel<?> iconOrLiveModel = getGeoModel();
        // Magazine and part visibility
        if (stack.getItem() instanceof FirearmItem gun) {
            // The magazine bones count as shown if a magazine is loaded or MagazineVisualState
            // still reports one attached.
            boolean magHidden = !gun.hasMagazineLoaded(stack)
                    && !MagazineVisualState.magStillAttached(stack);
            // The model picked here must be the one the dispatch below renders, because bone
            // visibility is stored on the model instance. The order is AKS_74U, then AK-102 body,
            // then AK74MItem, then the generic icon.
            iconOrLiveModel = isIconContext
                    ? (stack.is(ModItems.AKS_74U.get()) ? AKS74U_ICON_RENDERER.getGeoModel()
                            : sharesAk102Body(stack) ? AK102_ICON_RENDERER.getGeoModel() : stack.getItem() instanceof AK74MItem ? AK74M_ICON_RENDERER.getGeoModel() : ICON_RENDERER.getGeoModel())
                    : getGeoModel();
            iconOrLiveModel.getBone("mag").ifPresent(b -> b.setHidden(magHidden));
            // Worked cases: with AK74_MAG_30 loaded, only 6l20 shows. With AKM_MAG_30, ak55 shows
            // and 6l20, 6l23 and ak103 are hidden. With MOLOT_MAG_75 all four are hidden, and on
            // AK103 or AK104 stacks the drum overlay is drawn. Any other magazine shows both 6l23
            // and ak103. A 6L31 magazine hides 6l20, 6l23 and ak103 and is drawn by render6L31Mag.
            boolean loaded6l20 = !magHidden && gun.getLoadedMagazineItem(stack) == ModItems.AK74_MAG_30.get();
            boolean loaded6l31 = !magHidden && AK74ItemRenderer.has6L31Mag(stack);
            iconOrLiveModel.getBone("6l20").ifPresent(b -> b.setHidden(magHidden || !loaded6l20 || loaded6l31));
            boolean loadedAk55 = !magHidden && gun.getLoadedMagazineItem(stack) == ModItems.AKM_MAG_30.get();
            boolean loadedMolot = !magHidden && gun.getLoadedMagazineItem(stack) == ModItems.MOLOT_MAG_75.get();
            iconOrLiveModel.getBone("6l23")
                    .ifPresent(b -> b.setHidden(magHidden || loaded6l20 || loadedAk55 || loadedMolot || loaded6l31));
            iconOrLiveModel.getBone("ak55").ifPresent(b -> b.setHidden(magHidden || !loadedAk55));
            iconOrLiveModel.getBone("ak103").ifPresent(b -> b.setHidden(magHidden || loaded6l20 || loadedAk55
                    || loadedMolot || loaded6l31));
            // The aks74ugtu bone is hidden when an AKS_74U carries either the wooden or the B11
            // handguard, since hasAks74uWoodenHandguard accepts both. It is shown on every other
            // stack.
            iconOrLiveModel.getBone("aks74ugtu").ifPresent(b -> b.setHidden(hasAks74uWoodenHandguard(stack)));
            // The stock gas tube and dust cover bones are switched off through their overlay
            // classes before the render, and GasTubeOverlay.renderWithDustCover runs after the
            // model.
            GasTubeOverlay.hideStockGasTube(iconOrLiveModel);
            DustCoverOverlay.hideStockDustCover(iconOrLiveModel);
        }

        // This dispatch mirrors the model choice above. Only the third-person hand contexts reach
        // super.renderByItem here.
        if (isIconContext && stack.getItem() instanceof AKS74UItem) {
            AKS74U_ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        } else if (isIconContext && sharesAk102Body(stack)) {
            AK102_ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        } else if (isIconContext && stack.getItem() instanceof AK74MItem) {
            AK74M_ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        } else if (isIconContext) {
            ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        } else {
            super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        }
        // Same overlay sequence as first person, but with iconOrLiveModel as the pose source, so
        // overlays follow the icon model in GUI and ground renders.
        renderAks74uHandguard(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                iconOrLiveModel);
        AK74ItemRenderer.renderAk74Handguard(stack, context, poseStack, bufferSource, packedLight,
                packedOverlay, iconOrLiveModel);
        GasTubeOverlay.renderWithDustCover(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                iconOrLiveModel);
        RearSightOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                iconOrLiveModel);
        AK74MuzzleBrakeOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                iconOrLiveModel);
        AKS74UMuzzleBrakeOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                iconOrLiveModel);
        PBS1SuppressorOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                iconOrLiveModel);
        Rotor43SuppressorOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                iconOrLiveModel);
        renderAk103MolotDrum(stack, context, poseStack, bufferSource, packedLight, packedOverlay, iconOrLiveModel);
        AK74ItemRenderer.render6L31Mag(stack, context, poseStack, bufferSource, packedLight, packedOverlay,
                iconOrLiveModel);
        // Clears the context flags so the next item render that reads AK74ItemModel starts without
        // them.
        AK74ItemModel.isGuiRender = false;
        AK74ItemModel.isHeldRender = false;
        AK74ItemModel.currentStack = null;

        poseStack.popPose();
    }

    // ── Muzzle position and direction captured during first-person rendering ──
    public static volatile Vec3 lastMuzzlePos = null;
    public static volatile Vec3 lastMuzzleDir = null;
    public static volatile long lastMuzzleTick = -1L;

    // ── Magazine texture overrides ─────────────────────────────────────────

    @Override
    public void renderRecursively(PoseStack poseStack, AK74Item animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource,
                                  com.mojang.blaze3d.vertex.VertexConsumer buffer,
                                  boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, int colour) {
        // A magazine bone with an override gets a cutout render type for its skin and a matching
        // buffer from bufferSource. Every other bone keeps the render type it was given.
        ResourceLocation texture = magazineBoneTextureOverride(bone);
        if (texture != null) {
            renderType = RenderType.entityCutoutNoCull(texture);
            buffer = bufferSource.getBuffer(renderType);
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, colour);
    }

    /**
     * Returns null unless currentStack is set and is AK74, any AK74MItem or AKS_74U, so other
     * stacks sharing these bone names keep their textures. For those stacks, only the ak55, 6l20
     * and 6l23 bones get a texture.
     */
    private static ResourceLocation magazineBoneTextureOverride(GeoBone bone) {
        ItemStack stack = AK74ItemModel.currentStack;
        if (stack == null || !isAK74Family(stack)) return null;
        if ("ak55".equals(bone.getName())) {
            return AKM_MAG_TEXTURE;
        }
        if ("6l20".equals(bone.getName())) {
            return AK_6L20_TEXTURE;
        }
        if ("6l23".equals(bone.getName())) {
            return AK_6L23_TEXTURE;
        }
        return null;
    }

    private static boolean isAK74Family(ItemStack stack) {
        return stack.is(ModItems.AK74.get())
                || stack.getItem() instanceof AK74MItem
                || stack.is(ModItems.AKS_74U.get());
    }

    /**
     * True for the B11 handguard as well as the wooden one, because getAks74uHandguardStack
     * accepts both.
     */
    private static boolean hasAks74uWoodenHandguard(ItemStack stack) {
        return !getAks74uHandguardStack(stack).isEmpty();
    }

    /**
     * Returns the installed handguard only for AKS_74U stacks carrying the wooden or B11
     * handguard. Every other case, including any other handguard, yields ItemStack.EMPTY, so
     * callers can test isEmpty().
     */
    private static ItemStack getAks74uHandguardStack(ItemStack stack) {
        if (!stack.is(ModItems.AKS_74U.get())) {
            return ItemStack.EMPTY;
        }
        if (stack.getItem() instanceof FirearmItem gun) {
            ItemStack handguard = FirearmItem.installedHandguard(stack);
            return handguard.is(ModItems.AKS74U_WOODEN_HANDGUARD.get())
                    || handguard.is(ModItems.AKS74U_B11_HANDGUARD.get())
                    ? handguard
                    : ItemStack.EMPTY;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Publishes poseSource in aks74uHandguardPoseSource only around the nested render, because the
     * handguard model's setCustomAnimations reads it during that call. Clearing it afterwards
     * keeps a later handguard render from copying a stale model. B11 handguards go to their own
     * renderer; the wooden one takes the rest.
     */
    private static void renderAks74uHandguard(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                                              MultiBufferSource bufferSource, int packedLight, int packedOverlay,
                                              GeoModel<?> poseSource) {
        ItemStack handguard = getAks74uHandguardStack(stack);
        if (handguard.isEmpty()) {
            return;
        }
        aks74uHandguardPoseSource = poseSource;
        if (handguard.is(ModItems.AKS74U_B11_HANDGUARD.get())) {
            AKS74U_B11_HANDGUARD_RENDERER.renderByItem(handguard, context, poseStack, bufferSource,
                    packedLight, packedOverlay);
        } else {
            AKS74U_HANDGUARD_RENDERER.renderByItem(handguard, context, poseStack, bufferSource,
                    packedLight, packedOverlay);
        }
        aks74uHandguardPoseSource = null;
    }

    /**
     * Copies rotation, position and scale of one bone by name. If either model lacks the bone,
     * nothing changes and the copy is skipped without error.
     */
    private static void copyBonePose(GeoModel<?> sourceModel, GeoModel<?> targetModel, String boneName) {
        Optional<GeoBone> source = sourceModel.getBone(boneName);
        Optional<GeoBone> target = targetModel.getBone(boneName);
        if (source.isEmpty() || target.isEmpty()) {
            return;
        }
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

    // ── Muzzle world-position tracking ───────────────────────────────────────

    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone,
                                  VertexConsumer buffer, int packedLight,
                                  int packedOverlay, int colour) {
        // The bone is drawn normally first. The capture below only reads the pose stack and does
        // not change what is drawn.
        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);

        // Captures only for the centerbullet bone, only while isFppRender is set and only when the
        // bone is visible, so this renderer's icon and third-person passes do not overwrite the
        // muzzle fields.
        if (!"centerbullet".equals(bone.getName())) return;
        if (!AK74ItemModel.isFppRender || bone.isHidden()) return;

        Minecraft mc = Minecraft.getInstance();
        // The camera comes from the game renderer and needs a level. Until both exist, the
        // previous muzzle values stay as they were.
        if (mc.gameRenderer == null || mc.level == null) return;

        Matrix4f m = poseStack.last().pose();
        Camera cam = mc.gameRenderer.getMainCamera();

        // Position: bone origin in view space, rotated into world orientation.
        Vector3f posV = new Vector3f(m.m30(), m.m31(), m.m32());
        cam.rotation().transform(posV);

        // Direction: bone forward axis through the pose matrix, then camera look.
        Vector3f dirV = new Vector3f(0f, 0f, -1f);
        // transformDirection ignores the translation column, so only the matrix's rotation and
        // scale act on the −Z axis. The length check avoids normalizing a near-zero vector, such
        // as from a bone scaled to 0.
        m.transformDirection(dirV);
        if (dirV.lengthSquared() > 1.0e-6f) {
            dirV.normalize();
            cam.rotation().transform(dirV);
            lastMuzzleDir = new Vec3(dirV.x, dirV.y, dirV.z).normalize();
        }

        // World muzzle position = camera position + first-person muzzle offset.
        lastMuzzlePos = new Vec3(
                cam.getPosition().x + posV.x,
                cam.getPosition().y + posV.y,
                cam.getPosition().z + posV.z);
        // Record the tick the muzzle pose was captured.
        lastMuzzleTick = ClientAnimClock.tick;
    }

    /**
     * Zeroes both slots and all movement smoothers, and restores NaN last angles so the next
     * updateSway call only reseeds them.
     */
    public static void resetSway() {
        for (int i = 0; i < 2; i++) {
            swayX[i] = swayY[i] = velX[i] = velY[i] = targetX[i] = targetY[i] = 0f;
            lastYaw[i] = lastPitch[i] = Float.NaN;
        }
        sprintSmooth = forwardSmooth = strafeSmooth = walkSmooth = 0f;
    }

    /** Call when a weapon is drawn: resets sway, then starts it from a raised offset. */
    public static void onDraw() {
        // After the reset, both slots start 20° down and 3° across. The first updateSway call only
        // seeds the angles, so that frame renders the full −20°. On the next call velY becomes
        // −0.12 × (−20 − 0) = 2.4 and swayY = clamp(−17.6) = −10, and from there the spring eases
        // it toward the decaying target.
        resetSway();
        for (int i = 0; i < 2; i++) {
            swayY[i] = -20.0f;
            swayX[i] = 3.0f;
        }
    }

    private static int getActiveSlotIndex() {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return 0;
        return character.getActiveWeaponSlot() == EquipmentSlotType.ON_BACK ? 1 : 0;
    }

    /**
     * Worked example from rest: a yaw increase of 10° makes dy 10, so targetX = −1.5, velX = −0.12
     * × (0 − (−1.5)) = −0.18 and swayX = −0.18. Later frames keep closing on the target while it
     * decays toward 0.
     */
    private static void updateSway(int slot, float yaw, float pitch) {
        // The first call after a reset records the angles and leaves sway untouched.
        if (Float.isNaN(lastYaw[slot])) {
            lastYaw[slot]   = yaw;
            lastPitch[slot] = pitch;
            return;
        }

        // wrapDegrees folds the yaw delta into [−180, 180), so moving from 179° to −179° reads as
        // +2°, not −358°. Pitch is not wrapped.
        float dy = Mth.wrapDegrees(yaw   - lastYaw[slot]);
        float dp = pitch - lastPitch[slot];
        lastYaw[slot]   = yaw;
        lastPitch[slot] = pitch;

        // Scatter mouse motion into the target, let it decay back to center
        targetX[slot] = Mth.clamp(targetX[slot] * TARGET_DECAY - dy * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY[slot] = Mth.clamp(targetY[slot] * TARGET_DECAY - dp * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);

        // Spring-damper: sway chases target with inertia, never exceeds MAX_SWAY
        velX[slot] += -STIFFNESS * (swayX[slot] - targetX[slot]) - DAMPING * velX[slot];
        velY[slot] += -STIFFNESS * (swayY[slot] - targetY[slot]) - DAMPING * velY[slot];
        swayX[slot] = Mth.clamp(swayX[slot] + velX[slot], -MAX_SWAY, MAX_SWAY);
        swayY[slot] = Mth.clamp(swayY[slot] + velY[slot], -MAX_SWAY, MAX_SWAY);
    }

    /**
     * Replaces the frame's partial tick with 0 before handing off to the GeckoLib GUI render, so
     * the icon does not depend on the tick fraction.
     */
    @Override
    protected void renderInGui(ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay, float partialTick) {
        // GUI icon is always rendered with a partial tick of 0
        super.renderInGui(transformType, poseStack, bufferSource, packedLight, packedOverlay, 0f);
    }
}
