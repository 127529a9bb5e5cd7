/*
 * Renders the AK74-family rifles (AK74, AK74M and AKS74U items) through GeckoLib in every display
 * context. renderByItem stores the stack in AK74ItemModel.currentStack and raises context flags.
 * It then either builds a first-person pose from spring-damper look sway, movement, breathing,
 * lean, wall retract, recoil and landing offsets, or applies a fixed GUI, third-person or ground
 * transform. Next it draws the base or per-variant icon model, then the handguard, gas tube, rear
 * sight, muzzle brake and 6L31 magazine overlays posed from that model, and in first person the
 * side's arms. Bone callbacks swap magazine textures and record the muzzle position, and all
 * motion state is static.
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
import syvilor.client.renderer.weaponmod.AK74MuzzleBrakeOverlay;
import syvilor.client.renderer.weaponmod.AKS74UMuzzleBrakeOverlay;
import syvilor.client.renderer.weaponmod.DustCoverOverlay;
import syvilor.client.renderer.weaponmod.GasTubeOverlay;
import syvilor.client.renderer.weaponmod.RearSightOverlay;
import syvilor.client.renderer.weaponmod.WeaponPartOverlay;
import syvilor.client.weapon.MagazineVisualState;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.firearm.AK746L31MagItem;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.AKS74UItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.weaponmod.AK100HandguardItem;
import syvilor.items.weaponmod.AK74MPolymerHandguardItem;
import syvilor.items.weaponmod.AK74WoodenHandguardItem;
import syvilor.items.weaponmod.AKMWoodenHandguardItem;
import syvilor.items.weaponmod.AKS74UB11HandguardItem;
import syvilor.items.weaponmod.AKS74UWoodenHandguardItem;
import syvilor.items.weaponmod.B10MB19HandguardItem;
import syvilor.items.weaponmod.B30HandguardItem;
import syvilor.items.weaponmod.CAFWoodenForegripItem;
import syvilor.items.weaponmod.EOTechXPS32Item;
import syvilor.items.weaponmod.KACVerticalForegripItem;
import syvilor.items.weaponmod.MOEAKMHandguardItem;
import syvilor.items.weaponmod.TroyFullLengthRailItem;
import syvilor.items.weaponmod.VPO136HandguardItem;

import java.util.HashMap;
import java.util.Map;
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

public class AK74ItemRenderer extends GeoItemRenderer<AK74Item> {

	/**
	 * Textures swapped onto the 6l20 and 6l23 magazine bones by magazineBoneTextureOverride, so
	 * one model geometry serves both magazine flavours.
	 */
	private static final ResourceLocation AK_6L20_TEXTURE =
		ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l20.png");
	private static final ResourceLocation AK_6L23_TEXTURE =
		ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l23.png");

	/**
	 * Package-visible texture location for the 6L31 magazine; MAG_6L31 builds its own location
	 * from the same path string.
	 */
	static final ResourceLocation AK_6L31_TEXTURE =
		ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l31.png");
	/**
	 * Separate overlay for the 6L31 magazine, animated from the same animation file as the weapon;
	 * render6L31Mag draws it while renderByItem hides the built-in 6l20 and 6l23 bones, so the two
	 * never show together.
	 */
	private static final WeaponPartOverlay<AK746L31MagItem> MAG_6L31 =
		new WeaponPartOverlay<>("geo/weapon/gun/magazine/6l31.geo.json",
			"textures/model/6l31.png", "animations/weapon/ak74.animation.json", "mag");

	/**
	 * Decides both whether the 6L31 overlay is drawn and, in renderByItem, whether the built-in
	 * magazine bones are hidden, using what MagazineVisualState reports as showing for the
	 * 60-round 6L31 item.
	 */
	public static boolean has6L31Mag(ItemStack stack) {
		return MagazineVisualState.isShowing(stack, ModItems.AK74_6L31_MAG_60.get());
	}

	/**
	 * No-op unless has6L31Mag; the registry item is cast to AK746L31MagItem because the overlay is
	 * typed to it, and poseSource is passed through as the model the overlay is posed from.
	 */
	public static void render6L31Mag(ItemStack stack, ItemDisplayContext tc, PoseStack pose,
		MultiBufferSource buf, int light, int ol, GeoModel<?> poseSource) {
		if (!has6L31Mag(stack)) return;
		MAG_6L31.render((AK746L31MagItem) ModItems.AK74_6L31_MAG_60.get(), tc, pose, buf, light, ol, poseSource);
	}

	// ── Weapon sway — spring-damper driven by look-input velocity ─────────────
	// One state slot per weapon slot (see getActiveSlotIndex).
	private static final float[] targetX = { 0f, 0f }, targetY = { 0f, 0f };
	/**
	 * Index 0 and 1 are independent springs chosen by getActiveSlotIndex; target is where look
	 * input pushes the gun, sway is the current spring position in the same units, and vel is the
	 * change applied to sway on each update.
	 */
	private static final float[] swayX   = { 0f, 0f }, swayY   = { 0f, 0f };
	private static final float[] velX    = { 0f, 0f }, velY    = { 0f, 0f };
	/**
	 * NaN marks a slot with no previous camera sample; updateSway then only records the angles, so
	 * the first frame after a reset produces no jump from a stale delta.
	 */
	private static final float[] lastYaw   = { Float.NaN, Float.NaN };
	private static final float[] lastPitch = { Float.NaN, Float.NaN };

	// Input: degrees * 0.15 per update, target decays 0.9 per update, hard-clamp ±10
	private static final float INPUT_SCALE   = 0.15f;
	/**
	 * Each update the target keeps 90% of itself and gains -0.15 per degree turned: a 10° yaw
	 * flick moves targetX from 0 to -1.5, and with no further input it falls to -1.35, then
	 * -1.215, toward 0.
	 */
	private static final float TARGET_DECAY  = 0.9f;

	// Spring-damper pulling the sway toward the target; when look input stops the
	// target decays to (0,0) and the gun returns to centre.
	private static final float STIFFNESS = 0.12f;
	/**
	 * Per update the velocity gains -0.12 × (sway - target) and loses half of itself; updateSway
	 * shows a traced example.
	 */
	private static final float DAMPING   = 0.50f;

	/**
	 * Clamps both target and spring position, so at hip with a swayScale of 1 look sway can shift
	 * the gun at most 10 × 0.003 = 0.03 render units and yaw it at most 10°.
	 */
	private static final float MAX_SWAY = 10f;   // max spring displacement (±10 units)
	// ─────────────────────────────────────────────────────────────────────────

	// ── Idle breathing ───────────────────────────────────────────────────────
	// Slow sine on pitch and roll, nearly suppressed during ADS.
	private static final float BREATH_FREQ  = 0.22f;  // Hz
	/**
	 * Breathing pitch peaks at 1.5° at hip; renderByItem multiplies it by a factor that falls to
	 * 0.025 at full ADS, leaving about 0.04°.
	 */
	private static final float BREATH_AMP   = 1.5f;   // peak vertical push
	private static final float ADS_SWAY_MULT   = 0.05f;  // nearly zero sway at full ADS
	private static final float ADS_BREATH_MULT = 0.025f; // nearly zero breathing at full ADS
	// ─────────────────────────────────────────────────────────────────────────

	// ── Walking bob ──────────────────────────────────────────────────────────
	private static float walkSmooth = 0f;   // smoothed walk intensity 0-1
	/**
	 * Fraction of the gap to the new walk intensity closed per rendered frame; because it runs per
	 * frame rather than per tick, the fade time in seconds depends on frame rate.
	 */
	private static final float WALK_SMOOTH  = 0.08f;   // open gate fast, not instant
	/**
	 * Bob phase is the interpolated walkDist times 3.2 radians, so the vertical bob repeats every
	 * 2π / 3.2 ≈ 1.96 units of walkDist and the sideways bob, at 1.5× phase, every ≈ 1.31.
	 */
	private static final float WALK_FREQ    = 3.2f;    // phase per unit of walk distance
	private static final float WALK_AMP_Y   = 4.0f;    // tight up/down
	private static final float WALK_AMP_X   = 0.8f;    // subtle side-to-side
	// ─────────────────────────────────────────────────────────────────────────

	// ── Directional movement sway (lateral + back/forth) ─────────────────────
	private static float strafeSmooth  = 0f;   // -1=full strafe-left, +1=full strafe-right
	private static float forwardSmooth = 0f;   // -1=full backward, +1=full forward
	/**
	 * Strafe and forward speeds are multiplied by 8 and clamped to ±1 before smoothing, so 0.125
	 * per tick or more along an axis counts as full movement.
	 */
	private static final float STRAFE_SMOOTH   = 0.10f; // fast open
	private static final float STRAFE_TILT     = 4.0f;  // degrees of Z-roll per full strafe
	private static final float STRAFE_TRANS    = 0.012f;// render units of lateral drift
	private static final float FORWARD_SMOOTH  = 0.08f;
	private static final float FORWARD_TILT    = 2.0f;  // degrees of X-tilt (lean into move)
	private static final float FORWARD_TRANS   = 0.008f;
	// ─────────────────────────────────────────────────────────────────────────

	// ── Sprint lower ─────────────────────────────────────────────────────────
	private static float sprintSmooth = 0f;
	/**
	 * A smoothing factor of 0 makes the lerp in renderByItem return sprintSmooth unchanged, so it
	 * stays at the 0 resetSway sets and the sprint drop, tilts and bob scaling have no effect with
	 * these values.
	 */
	private static final float SPRINT_SMOOTH   = 0.00f;
	private static final float SPRINT_LOWER_Y = -0.0f;   // render units of downward drop
	private static final float SPRINT_TILT_X =  0.0f; // degrees nose-down
	private static final float SPRINT_TILT_Z =  0.0f; // degrees roll
	private static final float SPRINT_BOB_MULT  = 0.0f;  // walk bob multiplier while sprinting
	// ─────────────────────────────────────────────────────────────────────────

	// ── Gun position/rotation offsets (hip view) ──────────────────────────────
	private static final float GUN_OFFSET_X = 0.0f;
	private static final float GUN_OFFSET_Y = 0.0f;
	private static final float GUN_OFFSET_Z = 0.0f;
	// ─────────────────────────────────────────────────────────────────────────

	// ── GUI icon transform per item ──
	// ICON_XFORM per-item: {transX, transY, transZ, rotZ_deg, rotX_deg, rotZ2_deg, scale}
	private static final float[] ICON_XFORM_AK74   = {  1.2f, -0.55f, 0.0f, -92f, -90f, 90f, 0.7f };
	/**
	 * Same layout as ICON_XFORM_AK74; this entry differs only in its zero X rotation.
	 */
	private static final float[] ICON_XFORM_AK74M  = {  1.2f, -0.55f, 0.0f, -92f, -0f,  90f, 0.7f };
	private static final float[] ICON_XFORM_AKS74U = {  1.2f, -0.55f, 0.0f, -92f, -90f, 90f, 0.7f };
	/**
	 * AKS74UItem is checked before AK74MItem; any other stack, including a plain AK74, gets the
	 * AK74 table.
	 */
	private static float[] iconXform(ItemStack s) {
		if (s.getItem() instanceof AKS74UItem) return ICON_XFORM_AKS74U;
		if (s.getItem() instanceof AK74MItem)  return ICON_XFORM_AK74M;
		return ICON_XFORM_AK74;
	}

	// ── Ground / other non-hand transform ─────────────────────────────────────
	private static final float GROUND_POS_X =  -1.4f;
	private static final float GROUND_POS_Y =  0.2f;
	private static final float GROUND_POS_Z =  1.5f;
	private static final float GROUND_ROT_Y =   0.0f;
	private static final float GROUND_ROT_X =  90.0f;
	private static final float GROUND_ROT_Z = -90.0f;
	private static final float GROUND_SCALE =   1.0f;
	// ─────────────────────────────────────────────────────────────────────────

	private static final float TO_RAD = (float)(Math.PI / 180.0);

	// ── Arm renderers (FPP only) ──
	/** Build a per-side arm renderer; it follows the weapon's FPP animation while a stack is being rendered. */
	private static GeoItemRenderer<AK74ArmAnimatable> makeArmRenderer(
			ResourceLocation geo, ResourceLocation tex, ResourceLocation anim) {
		// The animation resource is re-chosen on every query: while renderByItem has a stack set,
		// arms follow AK74ItemModel.fppAnimation(), the same file the weapon plays; otherwise they
		// fall back to the anim captured at creation.
		return new GeoItemRenderer<AK74ArmAnimatable>(new GeoModel<AK74ArmAnimatable>() {
			public ResourceLocation getModelResource(AK74ArmAnimatable a)     { return FppArmAssets.geo(geo); }
			public ResourceLocation getTextureResource(AK74ArmAnimatable a)   { return FppArmAssets.texture(tex); }
			public ResourceLocation getAnimationResource(AK74ArmAnimatable a) {
				return AK74ItemModel.currentStack != null ? AK74ItemModel.fppAnimation() : anim;
			}
		}) {
			// Lazily created stand-in stack for the arm animatable.
			private ItemStack s;
			// The stack GeckoLib passes in is ignored and replaced by one AK74_ARM_ANIM stack per
			// renderer, built on first render; the real weapon is reached only through
			// AK74ItemModel.currentStack.
			@Override public void renderByItem(ItemStack stack, ItemDisplayContext tc, PoseStack pose, MultiBufferSource buf, int light, int ol) {
				if (s == null) s = new ItemStack(ModItems.AK74_ARM_ANIM.get());
				super.renderByItem(s, tc, pose, buf, light, ol);
			}
		};
	}

	/**
	 * Texture for the wooden AKS74U handguard model below; the B11 handguard has its own texture
	 * next to it.
	 */
	private static final ResourceLocation AKS74U_HANDGUARD_TEXTURE =
			ResourceLocation.fromNamespaceAndPath("syvilor",
					"textures/model/aks74u_wooden_handguard.png");
	private static final ResourceLocation AKS74U_B11_HANDGUARD_TEXTURE =
			ResourceLocation.fromNamespaceAndPath("syvilor",
					"textures/model/b11.png");

	/** Weapon model whose bone poses the AKS-74U handguard copies while it renders. */
	private static GeoModel<?> aks74uHandguardPoseSource = null;

	/**
	 * Standalone renderer for the wooden AKS74U handguard, animated with the weapon's FPP
	 * animation; its bones either copy the weapon model's pose or take a fixed fallback pose.
	 */
	private static final GeoItemRenderer<AKS74UWoodenHandguardItem> AKS74U_HANDGUARD_RENDERER =
			new GeoItemRenderer<>(
					new GeoModel<AKS74UWoodenHandguardItem>() {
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
							return AK74ItemModel.fppAnimation();
						}
						@Override
						public void setCustomAnimations(AKS74UWoodenHandguardItem a, long id,
								AnimationState<AKS74UWoodenHandguardItem> s) {
							// renderAks74uHandguard sets the pose source only for the duration of
							// its call, so when driven from there these four bones copy the
							// weapon's current animated pose and the fixed pose below is skipped.
							if (aks74uHandguardPoseSource != null) {
								copyBonePose(aks74uHandguardPoseSource, this, "Waist");
								copyBonePose(aks74uHandguardPoseSource, this, "Body");
								copyBonePose(aks74uHandguardPoseSource, this, "Right Arm");
								copyBonePose(aks74uHandguardPoseSource, this, "gun");
								return;
							}
							// Fallback with no pose source: a plain render only rescales the gun
							// bone, while GUI or holster renders also move and rotate it into a
							// fixed pose, rotation in radians as GeckoLib bone setters take.
							this.getBone("gun").ifPresent(b -> {
								if (!AK74ItemModel.isGuiRender && !AK74ItemModel.isHolsterRender) {
									b.setScaleX(0.12f);
									b.setScaleY(0.12f);
									b.setScaleZ(0.09f);
								} else {
									b.setRotX(1.9198622f);
									b.setRotY(0f);
									b.setRotZ(0f);
									b.setPosX(-6f);
									b.setPosY(12f);
									b.setPosZ(1f);
									b.setScaleX(0.09f);
									b.setScaleY(0.08f);
									b.setScaleZ(0.05f);
								}
							});
						}
					});

	/**
	 * Same as the wooden AKS74U renderer but with the b11 geometry and texture, plus a foregrip
	 * bone.
	 */
	private static final GeoItemRenderer<AKS74UB11HandguardItem> AKS74U_B11_HANDGUARD_RENDERER =
			new GeoItemRenderer<>(
					new GeoModel<AKS74UB11HandguardItem>() {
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
							return AK74ItemModel.fppAnimation();
						}
						@Override
						public void setCustomAnimations(AKS74UB11HandguardItem a, long id,
								AnimationState<AKS74UB11HandguardItem> s) {
							// The kacvfg bone shows only when a vertical foregrip is fitted to the
							// stack being rendered, and is hidden when no stack is set; it is set
							// before the early return so both posing branches get it.
							boolean vfg = AK74ItemModel.currentStack != null
									&& KACVerticalForegripItem.isFittedTo(AK74ItemModel.currentStack);
							this.getBone("kacvfg")
									.ifPresent(b -> b.setHidden(!vfg));
							if (aks74uHandguardPoseSource != null) {
								copyBonePose(aks74uHandguardPoseSource, this, "Waist");
								copyBonePose(aks74uHandguardPoseSource, this, "Body");
								copyBonePose(aks74uHandguardPoseSource, this, "Right Arm");
								copyBonePose(aks74uHandguardPoseSource, this, "gun");
								return;
							}
							this.getBone("gun").ifPresent(b -> {
								if (!AK74ItemModel.isGuiRender && !AK74ItemModel.isHolsterRender) {
									b.setScaleX(0.12f);
									b.setScaleY(0.12f);
									b.setScaleZ(0.09f);
								} else {
									b.setRotX(1.9198622f);
									b.setRotY(0f);
									b.setRotZ(0f);
									b.setPosX(-6f);
									b.setPosY(12f);
									b.setPosZ(1f);
									b.setScaleX(0.09f);
									b.setScaleY(0.08f);
									b.setScaleZ(0.05f);
								}
							});
						}
					});

	/** Arm model assets per faction. */
	private static final ResourceLocation BEAR_ARM_GEO =
		ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/bear/bearstandard.geo.json");
	private static final ResourceLocation BEAR_ARM_TEXTURE =
		ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/bear/bearstandard.png");
	private static final ResourceLocation USEC_ARM_GEO =
		ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/usec/usecstandard.geo.json");
	private static final ResourceLocation USEC_ARM_TEXTURE =
		ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/usec/usecstandard.png");

	/** Arm renderers are built lazily on first use.
	 *  Per-side, so we dispatch to BEAR or USEC based on the local player's character. */
	private static GeoItemRenderer<AK74ArmAnimatable> BEAR_ARM;
	private static GeoItemRenderer<AK74ArmAnimatable> USEC_ARM;
	/**
	 * Only BEAR_ARM is checked because both renderers are assigned together; the fallback
	 * animation each receives is whatever fppAnimation() returns on this first call.
	 */
	private static void ensureArmRenderers() {
		if (BEAR_ARM != null) return;
		BEAR_ARM = makeArmRenderer(BEAR_ARM_GEO, BEAR_ARM_TEXTURE, AK74ItemModel.fppAnimation());
		USEC_ARM = makeArmRenderer(USEC_ARM_GEO, USEC_ARM_TEXTURE, AK74ItemModel.fppAnimation());
	}

	/** The arm renderer for the local player's side, or null if no character is loaded. */
	private static GeoItemRenderer<AK74ArmAnimatable> getArmRenderer() {
		// Reads the character on every call, so a change of side switches arm renderer at once;
		// both renderers are built on the first call that finds a character.
		CharacterData ch = ClientPlayerData.getCharacter();
		if (ch == null) return null;
		ensureArmRenderers();
		return ch.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
	}

	public AK74ItemRenderer() {
		// Main live model; getGeoModel() returns it, and in first and third person the overlays
		// are posed from it.
		super(new AK74ItemModel());
	}

	// ── GUI/ground icon renderers (per variant) ───────────────────────────────
	// Each renders a stand-in icon stack and swaps the magazine bone textures.
	private static final GeoItemRenderer<AK74IconAnimatable> ICON_RENDERER =
		new GeoItemRenderer<AK74IconAnimatable>(new AK74IconModel()) {
		// Built on first render; every icon renderer draws an AK74_ICON_ANIM stack instead of the
		// real weapon stack.
		private ItemStack s;
		@Override public void renderByItem(ItemStack stack, ItemDisplayContext tc, PoseStack pose, MultiBufferSource buf, int light, int ol) {
			if (s == null) s = new ItemStack(ModItems.AK74_ICON_ANIM.get());
			super.renderByItem(s, tc, pose, buf, light, ol);
		}
		// Same magazine texture swap as the main renderer; it still works here because the
		// override reads AK74ItemModel.currentStack, which holds the real weapon, not the icon
		// stack being drawn.
		@Override public void renderRecursively(PoseStack poseStack, AK74IconAnimatable animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
			ResourceLocation texture = magazineBoneTextureOverride(bone);
			if (texture != null) {
				renderType = RenderType.entityCutoutNoCull(texture);
				buffer = bufferSource.getBuffer(renderType);
			}
			super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
		}
	};

	/**
	 * Icon model used when an AKS74U stack is drawn in GUI or ground contexts.
	 */
	private static final GeoItemRenderer<AK74IconAnimatable> AKS74U_ICON_RENDERER =
		new GeoItemRenderer<AK74IconAnimatable>(new AKS74UIconModel()) {
		private ItemStack s;
		@Override public void renderByItem(ItemStack stack, ItemDisplayContext tc, PoseStack pose, MultiBufferSource buf, int light, int ol) {
			if (s == null) s = new ItemStack(ModItems.AK74_ICON_ANIM.get());
			super.renderByItem(s, tc, pose, buf, light, ol);
		}
		@Override public void renderRecursively(PoseStack poseStack, AK74IconAnimatable animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
			ResourceLocation texture = magazineBoneTextureOverride(bone);
			if (texture != null) {
				renderType = RenderType.entityCutoutNoCull(texture);
				buffer = bufferSource.getBuffer(renderType);
			}
			super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
		}
	};

	/**
	 * Icon model used for AK74MItem stacks in GUI or ground contexts; any other AK74 stack uses
	 * ICON_RENDERER.
	 */
	private static final GeoItemRenderer<AK74IconAnimatable> AK74M_ICON_RENDERER =
		new GeoItemRenderer<AK74IconAnimatable>(new AK74MIconModel()) {
		private ItemStack s;
		@Override public void renderByItem(ItemStack stack, ItemDisplayContext tc, PoseStack pose, MultiBufferSource buf, int light, int ol) {
			if (s == null) s = new ItemStack(ModItems.AK74_ICON_ANIM.get());
			super.renderByItem(s, tc, pose, buf, light, ol);
		}
		@Override public void renderRecursively(PoseStack poseStack, AK74IconAnimatable animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
			ResourceLocation texture = magazineBoneTextureOverride(bone);
			if (texture != null) {
				renderType = RenderType.entityCutoutNoCull(texture);
				buffer = bufferSource.getBuffer(renderType);
			}
			super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
		}
	};

	@Override
	public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack,
							 MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
		// Set first because model callbacks, magazine texture overrides, arm animation choice and
		// the B11 foregrip check all read the stack through this static field rather than from
		// their own arguments.
		AK74ItemModel.currentStack = stack;

		// Outer push, matched by the pop before each return, so no transform from this method
		// leaks into what the caller draws next.
		poseStack.pushPose();

		// ── FPP: hip pose + procedural look-sway ──────────────────────────────
		if ((transformType == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND   ||
		     transformType == ItemDisplayContext.FIRST_PERSON_LEFT_HAND)) {

			// ── ADS factor ───────────────────────────────────────────────────
			float pt = Minecraft.getInstance().getTimer()
			               .getGameTimeDeltaPartialTick(true);
			// Blends the previous and current per-tick ADS values by the frame's partial tick,
			// giving a value from 0 at hip to 1 at full ADS that changes smoothly every frame.
			float ads = Mth.lerp(
				pt,
				ClientFirearmHandler.adsSmoothPrev,
				ClientFirearmHandler.adsSmooth);

			// ── Hip → ADS position ──
			poseStack.translate(Mth.lerp(ads, 0f, -0.845f), Mth.lerp(ads, 0f, 0.035f), Mth.lerp(ads, 0f, -0.18f));
			// The two translations sum: at hip they give (-0.5, -2.3, -0.2); at full ADS (-0.845 +
			// 0.14, 0.035 - 2.2, -0.18) = (-0.705, -2.165, -0.18); at ads 0.5 each axis sits at
			// the midpoint.
			poseStack.translate(Mth.lerp(ads, -0.5f, 0.14f), Mth.lerp(ads, -2.3f, -2.2f), Mth.lerp(ads, -0.2f, -0.0f));
			// Applied after the base hip-to-ADS move, so whatever it adds for this stack lands on
			// top of that move.
			AKMItemRenderer.applyB19Xps32Ads(poseStack, stack, ads);
			poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(ads, 0f, 0f)));
			poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(ads, -0f, -0f)));

			poseStack.scale(1f, 1f, 1f);

			// Shared multiplier for most procedural motion: 1 at hip, 0.05 at full ADS, 0.525 at
			// ads 0.5, then scaled per weapon by swayScale; breathing uses its own curve down to
			// 0.025.
			float adsFactor = Mth.lerp(ads, 1.0f, 0.05f);
			adsFactor *= ClientFirearmHandler.swayScale(stack);
			float breathAds = Mth.lerp(ads, 1.0f, 0.025f);

			// Per-slot sway state: 0 = default, 1 = back slot.
			int si = getActiveSlotIndex();
			// Spring-physics look-sway — directional, clipped
			Minecraft mc = Minecraft.getInstance();
			// All player-driven motion below needs the local player; without one only wall
			// retract, recoil and the landing and fall effects apply.
			if (mc.player != null) {
				// Advances the selected slot's spring by one step from the camera angle change
				// since the previous frame.
				updateSway(si, mc.player.getYRot(), mc.player.getXRot());

				// ── Look sway: translate + roll/yaw/pitch ─────────────────────
				poseStack.translate(
					swayX[si] * 0.003f * adsFactor,   // right-left drift
					swayY[si] * 0.003f * adsFactor,   // up-down drift
					0f);
				// Roll uses 0.4× the horizontal sway and yaw the full value, both in degrees;
				// order matters, because each later transform works in the frame left by the
				// earlier ones.
				poseStack.mulPose(Axis.ZP.rotationDegrees(swayX[si] * 0.4f * adsFactor)); // roll
				poseStack.mulPose(Axis.YP.rotationDegrees(swayX[si] * adsFactor)); // yaw
				poseStack.mulPose(Axis.XP.rotationDegrees(swayY[si] * adsFactor)); // pitch

				// ── Strafe (lateral) + back/forward — from world-space velocity ──
				float yawRad = (float) Math.toRadians(mc.player.getYRot());
				Vec3 vel = mc.player.getDeltaMovement();
				// Projects world velocity onto the player's facing: at yaw 0 the player faces +Z,
				// so strafe equals vel.x and forward equals vel.z; at yaw 90 forward becomes
				// -vel.x.
				float strafeSpeed  = (float)( vel.x * Math.cos(yawRad) + vel.z * Math.sin(yawRad));
				float forwardSpeed = (float)(-vel.x * Math.sin(yawRad) + vel.z * Math.cos(yawRad));
				// Exponential smooth toward normalised ±1
				strafeSmooth  = Mth.lerp(STRAFE_SMOOTH,  strafeSmooth,
					Mth.clamp(strafeSpeed  * 8f, -1f, 1f));
				// Forward speed 0.1 per tick scales to 0.8; from rest forwardSmooth reaches 0.064
				// on the first frame and then closes 8% of the remaining gap each frame.
				forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth,
					Mth.clamp(forwardSpeed * 8f, -1f, 1f));
				// Damped translate — feels like weight, not rubber
				poseStack.translate(strafeSmooth  * STRAFE_TRANS * adsFactor, 0f, -forwardSmooth * FORWARD_TRANS * adsFactor);
				// Tilt into movement direction
				poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth  * STRAFE_TILT * adsFactor));
				poseStack.mulPose(Axis.XP.rotationDegrees( forwardSmooth * FORWARD_TILT * adsFactor));

				// ── Sprint lower ──
				boolean sprinting = mc.player.isSprinting();
				sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth,
					sprinting ? 1f : 0f);

				// ── Walking bob — vertical + slight horizontal ──
				// walkDist accumulates based on movement speed.
				float walkSpeedNorm = Math.abs(mc.player.walkDist - mc.player.walkDistO);
				// Per-tick walk distance times 20, clamped to 0..1: a change of 0.03 gives 0.6,
				// and anything from 0.05 upward counts as full walking.
				walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth,
					Mth.clamp(walkSpeedNorm * 20f, 0f, 1f));
				// Scale bob while sprinting
				float sprintBobDamp = 1f - sprintSmooth * (1f - SPRINT_BOB_MULT);
				// Interpolated with the partial tick, so the bob moves smoothly between ticks
				// instead of stepping once per tick.
				float bobPhase = Mth.lerp(pt,
					mc.player.walkDistO, mc.player.walkDist) * WALK_FREQ;
				float bobY = (float)Math.sin(bobPhase)           * WALK_AMP_Y * walkSmooth * sprintBobDamp * adsFactor;
				// The sideways sine runs at 1.5× the vertical phase, so the two bobs drift in and
				// out of step instead of moving together.
				float bobX = (float)Math.sin(bobPhase * 1.5f)    * WALK_AMP_X * walkSmooth * sprintBobDamp * adsFactor;
				// bobY peaks at 4 × 0.010 = 0.04 units at full walk and hip; bobX is scaled by
				// 0.030 as a translation but used unscaled as degrees of roll below.
				poseStack.translate(bobX * 0.030f, bobY * 0.010f, 0f);
				// Slight matching roll so gun doesn't feel frozen in space
				poseStack.mulPose(Axis.ZP.rotationDegrees(bobX));

				// Sprint lower: translate down + tilt nose-down + slight roll
				// (applied after bob so the lower is additive)
				poseStack.translate(0f, sprintSmooth * SPRINT_LOWER_Y, 0f);
				poseStack.mulPose(Axis.XP.rotationDegrees(sprintSmooth * SPRINT_TILT_X));
				poseStack.mulPose(Axis.ZP.rotationDegrees(sprintSmooth * SPRINT_TILT_Z));

				// ── Idle breathing ──
				float bt = AK74ItemModel.animTick / 20.0f;
				float bY = (float)Math.sin(bt * BREATH_FREQ * (float)(2.0 * Math.PI)) * BREATH_AMP * breathAds;
				float bX = (float)Math.sin(bt * BREATH_FREQ * (float)(2.0 * Math.PI) * 0.62f + 1.1f) * BREATH_AMP * 0.30f * breathAds;
				poseStack.translate(bX * 0.008f, bY * 0.008f, 0f);
				poseStack.mulPose(Axis.XP.rotationDegrees(bY));   // vertical pitch breath
				poseStack.mulPose(Axis.ZP.rotationDegrees(bX));   // lateral roll breath

				// ── Lean tilt — gun tilts in peek direction ───────────────────
				float leanRender = LeanClientData.getRenderSmooth(pt);
				if (Math.abs(leanRender) > 0.001f) {
					poseStack.translate(-leanRender * 0.050f, leanRender * 0.012f, 0f);
					poseStack.mulPose(Axis.ZP.rotationDegrees(-leanRender * 1.5f));
				}
			}

			// ── Wall retract — gun pulls in toward body when blocked ─────────────
			float retract = Mth.lerp(pt,
				ClientFirearmHandler.wallRetractPrev,
				ClientFirearmHandler.wallRetract);
			// Full retract (1) drops the gun 0.08, moves it 0.35 along +Z and pitches it -90°;
			// values at or below 0.001 skip it.
			if (retract > 0.001f) {
				poseStack.translate(0f, -retract * 0.08f, retract * 0.35f);
				poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90f));
			}

			// ── Dual-axis recoil kick ─────────────────────────────────────────
			float hk = ClientFirearmHandler.modelHKick;
			float vk = ClientFirearmHandler.modelVPitch;
			if (Math.abs(hk) > 0.1f || Math.abs(vk) > 0.1f) {
				// Push back (Z)
				poseStack.translate(0f, 0f, vk * 0.1f * adsFactor);
				// Horizontal rotation kick (left/right)
				poseStack.mulPose(Axis.YP.rotationDegrees(hk * 1.0f));
				// Vertical rotation kick (muzzle rises)
				poseStack.mulPose(Axis.XP.rotationDegrees(vk * 2f));
			}

			// ── Jump-land sway — landing jerk ────────────────────────────────
			float jls = ClientFirearmHandler.jumpLandSway;
			// Per unit of landing value the gun moves 0.008 up and 0.004 along Z and pitches 1.2°.
			if (Math.abs(jls) > 0.001f) {
				poseStack.translate(0f, jls * 0.008f, jls * 0.004f);
				// Pitch tilt with the landing bounce
				poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
			}


			// ── Landing roll — impact twist ──
			float lr = ClientFirearmHandler.landingRoll;
			// 0.6° of roll per unit of landingRoll.
			if (Math.abs(lr) > 0.001f) {
				poseStack.mulPose(Axis.ZP.rotationDegrees(lr * 0.6f));
			}

			// ── Free-fall sway — gentle jitter while falling ──
			float fs = ClientFirearmHandler.fallSway;
			if (Math.abs(fs) > 0.001f) {
				// Three different sine frequencies so the motion feels organic
				double ft = (ClientAnimClock.tick + pt) * 0.08;
				poseStack.translate(
					(float)Math.sin(ft * 2.3 + 0.7) * fs * 0.030f,
					(float)Math.sin(ft * 1.9 + 1.1) * fs * 0.020f,
					(float)Math.sin(ft * 3.1 + 2.3) * fs * 0.015f);
				poseStack.mulPose(Axis.ZP.rotationDegrees((float)Math.sin(ft * 2.5) * fs * 0.15f));
			}

		// ── Render weapon body + attachments, then the arm ─
		poseStack.pushPose();
			poseStack.translate(0f, 0f, 0f);
			// Inside the inner push, so the consumable scale affects the weapon and its overlays
			// but not the arms drawn after the pop.
			FirearmRenderVisibility.applyConsumableScale(poseStack);
			// The flag lets renderCubesOfBone record the muzzle; it is cleared before the arms
			// render, so arm bones can never overwrite the muzzle position.
			AK74ItemModel.isFppRender = true;
			// Base model first, so the overlays that follow are posed from a model whose bones
			// already hold this frame's animation.
			super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
			// Each overlay helper returns at once when its part is not fitted; all of them take
			// the live model as pose source.
			renderAks74uHandguard(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
			renderAk74Handguard(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
			GasTubeOverlay.renderWithDustCover(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
			RearSightOverlay.render(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
			AK74MuzzleBrakeOverlay.render(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
			AKS74UMuzzleBrakeOverlay.render(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
			// Drawn last among the weapon parts; a no-op unless the 6L31 magazine is showing.
			render6L31Mag(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
			AK74ItemModel.isFppRender = false;
			poseStack.popPose();

			// FPP arms: drawn in the same local space as the weapon.
			GeoItemRenderer<AK74ArmAnimatable> arm = getArmRenderer();
			// A null renderer means no character is loaded, so the weapon draws without arms; its
			// own push keeps the arm render from altering the shared pose.
			if (arm != null) {
				poseStack.pushPose();
				arm.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
				poseStack.popPose();
			}

			// Pops the outer push from the top of the method; the non-first-person code below is
			// skipped.
			poseStack.popPose();
			return;
		}

	// ── GUI / ground / third-person — transform through the pose stack, render once.
	if (transformType == ItemDisplayContext.GUI) {
		// The GUI flag selects the fixed icon-pose fallback in the AKS74U handguard renderers; the
		// transform that follows uses fixed values.
		AK74ItemModel.isGuiRender = true;                      // visible, no ADS transforms
		iconXform(stack);
		poseStack.translate(1.2, -1.4f, 0.0);
		// Rotations apply Z, then X, then Z again; reordering them changes the final orientation.
		poseStack.mulPose(Axis.ZP.rotationDegrees(-92f));
		poseStack.mulPose(Axis.XP.rotationDegrees(-90f));
		poseStack.mulPose(Axis.ZP.rotationDegrees(90f));
		poseStack.scale(1f, 1f, 1f);
	} else if (transformType == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
	        || transformType == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
		// Third-person hands raise only isHeldRender; it is cleared at the end of the method
		// together with isGuiRender.
		AK74ItemModel.isHeldRender = true;                     // visible, no-ADS transforms
		poseStack.translate(+0.6f, +0.7f, +0.9f);
		poseStack.mulPose(Axis.YP.rotationDegrees(0f));
		poseStack.mulPose(Axis.XP.rotationDegrees(90f));
		poseStack.mulPose(Axis.ZP.rotationDegrees(-90f));
		poseStack.scale(1f, 1f, 1f);
	} else {
		// ground / item-frame / other passes — flat transform.
			AK74ItemModel.isGuiRender = true;
			// Ground and other passes also raise isGuiRender, so they share every effect of the
			// GUI flag.
			poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
			poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
			poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
			poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
			poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
		}

		// Icon models for GUI/ground, the live model for third-person.
		// Magazine visibility is re-derived from the current state every frame.
		boolean iconCtx = transformType == ItemDisplayContext.GUI
			|| (transformType != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
			 && transformType != ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
		// iconCtx is true in every context except the two third-person hands; the model starts as
		// the live one and, for a firearm in an icon context, becomes the icon model matching the
		// variant.
		GeoModel<?> iconOrLiveModel = getGeoModel();
		if (stack.getItem() instanceof FirearmItem g) {
			// The magazine counts as out only when nothing is loaded and MagazineVisualState no
			// longer shows one attached, so it stays visible until both agree it is gone.
			boolean magOut  = !g.hasMagazineLoaded(stack)
				&& !MagazineVisualState.magStillAttached(stack);
			iconOrLiveModel = !iconCtx
				? this.getGeoModel()
				: (stack.is(ModItems.AKS_74U.get())
					? AKS74U_ICON_RENDERER.getGeoModel()
					: (stack.getItem() instanceof AK74MItem
						? AK74M_ICON_RENDERER.getGeoModel()
						: ICON_RENDERER.getGeoModel()));
			// Hidden flags live on the shared model's bones, so they are set before every draw;
			// otherwise the previous stack's state would show.
			iconOrLiveModel.getBone("mag").ifPresent(b -> b.setHidden(magOut));
			// Per-type mag visibility matching the loaded flavour.
			boolean loaded6l20 = !magOut && g.getLoadedMagazineItem(stack) == ModItems.AK74_MAG_30.get();
			boolean loaded6l31 = !magOut && has6L31Mag(stack);
			iconOrLiveModel.getBone("6l20").ifPresent(b -> b.setHidden(magOut || !loaded6l20 || loaded6l31));
			iconOrLiveModel.getBone("6l23").ifPresent(b -> b.setHidden(magOut || loaded6l20 || loaded6l31));
			// The aks74ugtu bone hides whenever an AKS74U wooden or B11 handguard is fitted, which
			// renderAks74uHandguard then draws as a separate model.
			iconOrLiveModel.getBone("aks74ugtu").ifPresent(b -> b.setHidden(hasAks74uWoodenHandguard(stack)));
			// Both calls act on the model chosen above, the same one the overlays below are posed
			// from.
			GasTubeOverlay.hideStockGasTube(iconOrLiveModel);
			DustCoverOverlay.hideStockDustCover(iconOrLiveModel);

		}
		// Icon contexts draw the variant's icon renderer, which renders its own icon stack; third
		// person draws the live model with the real stack.
		if (iconCtx && stack.getItem() instanceof AKS74UItem) {
			AKS74U_ICON_RENDERER.renderByItem(stack, transformType, poseStack,
				bufferSource, packedLight, packedOverlay);
		} else if (iconCtx && stack.getItem() instanceof AK74MItem) {
			AK74M_ICON_RENDERER.renderByItem(stack, transformType, poseStack,
				bufferSource, packedLight, packedOverlay);
		} else if (iconCtx) {
			ICON_RENDERER.renderByItem(stack, transformType, poseStack,
				bufferSource, packedLight, packedOverlay);
		} else {
			super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
		}
		// Overlays take iconOrLiveModel as pose source, so they follow whichever model was just
		// drawn.
		renderAks74uHandguard(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, iconOrLiveModel);
		renderAk74Handguard(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, iconOrLiveModel);
		GasTubeOverlay.renderWithDustCover(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, iconOrLiveModel);
		RearSightOverlay.render(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, iconOrLiveModel);
		AK74MuzzleBrakeOverlay.render(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, iconOrLiveModel);
		AKS74UMuzzleBrakeOverlay.render(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, iconOrLiveModel);
		render6L31Mag(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay, iconOrLiveModel);

		// Clears the context flags and current stack so the next render starts neutral; the outer
		// pop follows.
		AK74ItemModel.isGuiRender = false;
		AK74ItemModel.isHeldRender = false;
		AK74ItemModel.currentStack = null;
		poseStack.popPose();
	}

	// ── Muzzle-flash tracking ─────────────────────────────────────────────────
	// Last muzzle position/direction captured during the FPP render pass.
	public static volatile Vec3 lastMuzzlePos = null;
	/**
	 * Volatile, so a reader on another thread sees each newly assigned value; lastMuzzleTick is -1
	 * until the first capture and afterwards holds the ClientAnimClock.tick of the latest one.
	 */
	public static volatile Vec3 lastMuzzleDir = null;
	public static volatile long lastMuzzleTick = -1L;

	@Override
	public void renderRecursively(PoseStack poseStack, AK74Item animatable, GeoBone bone,
			RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
			boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
		// A 6l20 or 6l23 bone on an AK74-family stack gets a cutout, no-cull render type for its
		// texture and a buffer fetched for that type; all other bones keep the renderer's own type
		// and buffer.
		ResourceLocation mgTexture = magazineBoneTextureOverride(bone);
		if (mgTexture != null) {
			renderType = RenderType.entityCutoutNoCull(mgTexture);
			buffer = bufferSource.getBuffer(renderType);
		}
		super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
			isReRender, partialTick, packedLight, packedOverlay, colour);
	}

	/** 6L20/6L23 mag bone → that flavour texture (null for other guns / bones). */
	private static ResourceLocation magazineBoneTextureOverride(GeoBone bone) {
		// Returns null when no stack is set, as outside renderByItem, or when the stack is not
		// AK74 family.
		ItemStack s = AK74ItemModel.currentStack;
		if (s == null || !isAK74Family(s)) return null;
		if ("6l20".equals(bone.getName())) return AK_6L20_TEXTURE;
		if ("6l23".equals(bone.getName())) return AK_6L23_TEXTURE;
		return null;
	}

	// ── AK-74 family handguard overlays ──────────────────────────────────────
	private static final WeaponPartOverlay<AK74WoodenHandguardItem> AK74_WOOD_HANDGUARD =
			new WeaponPartOverlay<>(
					"geo/weapon/gun/handguard/ak74_wood.geo.json",
					"textures/model/ak74_wood.png",
					"animations/weapon/ak74.animation.json").withPerFramePose();
	/**
	 * Geometry shared with the VPO136 overlay below, which differs only in texture.
	 */
	private static final WeaponPartOverlay<AKMWoodenHandguardItem> AKM_WOOD_HANDGUARD =
			new WeaponPartOverlay<>(
					"geo/weapon/gun/handguard/akm_wood.geo.json",
					"textures/model/akm_wood.png",
					"animations/weapon/ak74.animation.json").withPerFramePose();
	private static final WeaponPartOverlay<VPO136HandguardItem> VPO136_HANDGUARD_OVERLAY =
			new WeaponPartOverlay<>(
					"geo/weapon/gun/handguard/akm_wood.geo.json",
					"textures/model/ak74_wood_plum.png",
					"animations/weapon/ak74.animation.json").withPerFramePose();
	private static final WeaponPartOverlay<AK74MPolymerHandguardItem> AK74M_POLYMER_HANDGUARD =
			new WeaponPartOverlay<>(
					"geo/weapon/gun/handguard/ak74m_polymer.geo.json",
					"textures/model/ak74m_polymer.png",
					"animations/weapon/ak74.animation.json").withPerFramePose();
	/**
	 * The AK100, B10M_B19 and B30 overlays also enable a foregrip texture; renderAk74Handguard
	 * sets their kacvfg bone visibility before each draw.
	 */
	private static final WeaponPartOverlay<AK100HandguardItem> AK100_HANDGUARD =
			new WeaponPartOverlay<>(
					"geo/weapon/gun/handguard/ak100.geo.json",
					"textures/model/ak74m_polymer.png",
					"animations/weapon/ak74.animation.json").withPerFramePose().withForegripTexture();
	private static final WeaponPartOverlay<B10MB19HandguardItem> B10M_B19_HANDGUARD =
			new WeaponPartOverlay<>(
					"geo/weapon/gun/handguard/b10m_b19.geo.json",
					"textures/model/ak74m_polymer.png",
					"animations/weapon/ak74.animation.json").withPerFramePose().withForegripTexture();
	private static final WeaponPartOverlay<B30HandguardItem> B30_HANDGUARD =
			new WeaponPartOverlay<>(
					"geo/weapon/gun/handguard/b30.geo.json",
					"textures/model/ak74m_polymer.png",
					"animations/weapon/ak74.animation.json").withPerFramePose().withForegripTexture();
	/**
	 * The full-length rail uses the gas block geometry folder and draws its own rail sight
	 * variant, TROY_XPS32.
	 */
	private static final WeaponPartOverlay<TroyFullLengthRailItem> TROY_FULL_LENGTH_RAIL =
			new WeaponPartOverlay<>(
					"geo/weapon/gun/gas_block/troy_combo.geo.json",
					"textures/model/ak74m_polymer.png",
					"animations/weapon/ak74.animation.json").withPerFramePose();

	/** XPS3-2 sight on the handguard rail; the {@code mark} bone glows. */
	private static final WeaponPartOverlay<EOTechXPS32Item> B19_XPS32 =
			WeaponPartOverlay.withGlowingBone(
					"geo/weapon/gun/scopes/xps3_2_ak_hg.geo.json",
					"textures/model/xps32.png",
					"animations/weapon/ak74.animation.json",
					"mark").withPerFramePose();
	/**
	 * Rail sight geometry for TROY_FULL_LENGTH_RAIL only; B19_XPS32 serves both the B10M_B19 and
	 * B30 handguards.
	 */
	private static final WeaponPartOverlay<EOTechXPS32Item> TROY_XPS32 =
			WeaponPartOverlay.withGlowingBone(
					"geo/weapon/gun/scopes/xps3_2_ak_troy_hg.geo.json",
					"textures/model/xps32.png",
					"animations/weapon/ak74.animation.json",
					"mark").withPerFramePose();
	/**
	 * One overlay per texture name, created on first request and kept for as long as the class is
	 * loaded.
	 */
	private static final Map<String, WeaponPartOverlay<MOEAKMHandguardItem>> MOE_HANDGUARDS =
			new HashMap<>();

	/**
	 * The item's texture name becomes textures/model/<name>.png, and every entry shares one
	 * geometry.
	 */
	private static WeaponPartOverlay<MOEAKMHandguardItem> moeOverlay(String texture) {
		return MOE_HANDGUARDS.computeIfAbsent(texture, t -> new WeaponPartOverlay<>(
				"geo/weapon/gun/handguard/moe_akm.geo.json",
				"textures/model/" + t + ".png",
				"animations/weapon/ak74.animation.json").withPerFramePose());
	}
	private static final WeaponPartOverlay<CAFWoodenForegripItem> CAF_FOREGRIP =
			new WeaponPartOverlay<>(
					"geo/weapon/gun/handguard/caf_wooden.geo.json",
					"textures/model/caf_wood.png",
					"animations/weapon/ak74.animation.json").withPerFramePose();

	/**
	 * Returns the installed handguard only if it has an overlay here, else EMPTY; the whole ||
	 * chain is the condition of the ?: because ?: binds more loosely than ||.
	 */
	private static ItemStack getAk74HandguardStack(ItemStack stack) {
		if (!(stack.getItem() instanceof FirearmItem g)) return ItemStack.EMPTY;
		ItemStack installed = FirearmItem.installedHandguard(stack);
		// Only handguards that have an overlay here.
		return installed.is(ModItems.AK74_WOODEN_HANDGUARD.get())
			|| installed.is(ModItems.AKM_WOODEN_HANDGUARD.get())
			|| installed.is(ModItems.VPO136_HANDGUARD.get())
			|| installed.is(ModItems.AK74M_POLYMER_HANDGUARD.get())
			|| installed.is(ModItems.CAF_WOODEN_FOREGRIP.get())
			|| installed.is(ModItems.AK100_HANDGUARD.get())
			|| installed.is(ModItems.B10M_B19_HANDGUARD.get())
			|| installed.is(ModItems.B30_HANDGUARD.get())
			|| installed.is(ModItems.TROY_FULL_LENGTH_RAIL.get())
			|| installed.getItem() instanceof MOEAKMHandguardItem
				? installed : ItemStack.EMPTY;
	}

	/** Renders the installed AK-74 family handguard overlay (with its rail sight / foregrip), if any. */
	public static void renderAk74Handguard(ItemStack stack, ItemDisplayContext tc, PoseStack pose,
			MultiBufferSource buf, int light, int ol, GeoModel<?> poseSource) {
		ItemStack installed = getAk74HandguardStack(stack);
		if (installed.isEmpty()) return;
		// Checked in this order; after the filter in getAk74HandguardStack, only the AK74 wooden
		// handguard is left for the final else.
		if (installed.is(ModItems.TROY_FULL_LENGTH_RAIL.get())) {
			TROY_FULL_LENGTH_RAIL.render(installed, tc, pose, buf, light, ol, poseSource);
			// The rail sight is looked up through B10MB19HandguardItem for all three railed
			// handguards, but this branch draws it with its own sight geometry.
			ItemStack sight = B10MB19HandguardItem.installedXps32(stack);
			if (!sight.isEmpty()) {
				TROY_XPS32.render(sight, tc, pose, buf, light, ol, poseSource);
			}
		} else if (installed.is(ModItems.B10M_B19_HANDGUARD.get())) {
			// kacvfg is a bone of the shared part model, so its hidden flag is reset on every draw
			// to match the foregrip on this stack.
			B10M_B19_HANDGUARD.getPartModel().getBone("kacvfg")
				.ifPresent(b -> b.setHidden(!KACVerticalForegripItem.isFittedTo(stack)));
			B10M_B19_HANDGUARD.render(installed, tc, pose, buf, light, ol, poseSource);
			ItemStack sight = B10MB19HandguardItem.installedXps32(stack);
			if (!sight.isEmpty()) {
				B19_XPS32.render(sight, tc, pose, buf, light, ol, poseSource);
			}
		} else if (installed.is(ModItems.B30_HANDGUARD.get())) {
			B30_HANDGUARD.getPartModel().getBone("kacvfg")
				.ifPresent(b -> b.setHidden(!KACVerticalForegripItem.isFittedTo(stack)));
			B30_HANDGUARD.render(installed, tc, pose, buf, light, ol, poseSource);
			ItemStack sight = B10MB19HandguardItem.installedXps32(stack);
			if (!sight.isEmpty()) {
				B19_XPS32.render(sight, tc, pose, buf, light, ol, poseSource);
			}
		} else if (installed.is(ModItems.AK100_HANDGUARD.get())) {
			AK100_HANDGUARD.getPartModel().getBone("kacvfg")
				.ifPresent(b -> b.setHidden(!KACVerticalForegripItem.isFittedTo(stack)));
			AK100_HANDGUARD.render(installed, tc, pose, buf, light, ol, poseSource);
		} else if (installed.getItem() instanceof MOEAKMHandguardItem moe) {
			moeOverlay(moe.getTexture()).render(installed, tc, pose, buf, light, ol, poseSource);
		} else if (installed.is(ModItems.CAF_WOODEN_FOREGRIP.get())) {
			CAF_FOREGRIP.render(installed, tc, pose, buf, light, ol, poseSource);
		} else if (installed.is(ModItems.AK74M_POLYMER_HANDGUARD.get())) {
			AK74M_POLYMER_HANDGUARD.render(installed, tc, pose, buf, light, ol, poseSource);
		} else if (installed.is(ModItems.VPO136_HANDGUARD.get())) {
			VPO136_HANDGUARD_OVERLAY.render(installed, tc, pose, buf, light, ol, poseSource);
		} else if (installed.is(ModItems.AKM_WOODEN_HANDGUARD.get())) {
			AKM_WOOD_HANDGUARD.render(installed, tc, pose, buf, light, ol, poseSource);
		} else {
			AK74_WOOD_HANDGUARD.render(installed, tc, pose, buf, light, ol, poseSource);
		}
	}

	/**
	 * The AK74 and AKS74U match by registry item, but the AK74M matches by class, so any AK74MItem
	 * subtype also counts.
	 */
	private static boolean isAK74Family(ItemStack stack) {
		return stack.is(ModItems.AK74.get())
			|| stack.getItem() instanceof AK74MItem
			|| stack.is(ModItems.AKS_74U.get());
	}

	private static boolean hasAks74uWoodenHandguard(ItemStack stack) {
		return !getAks74uHandguardStack(stack).isEmpty();
	}

	private static ItemStack getAks74uHandguardStack(ItemStack stack) {
		// Only the AKS74U registry item can carry these handguards; both checks must pass before
		// the installed part is read.
		if (!stack.is(ModItems.AKS_74U.get())) return ItemStack.EMPTY;
		if (!(stack.getItem() instanceof FirearmItem g)) return ItemStack.EMPTY;
		ItemStack installed = FirearmItem.installedHandguard(stack);
		return installed.is(ModItems.AKS74U_WOODEN_HANDGUARD.get())
			|| installed.is(ModItems.AKS74U_B11_HANDGUARD.get())
				? installed : ItemStack.EMPTY;
	}

	/** Renders the installed AKS-74U handguard, posed from the given weapon model. */
	private static void renderAks74uHandguard(
			ItemStack stack, ItemDisplayContext tc, PoseStack pose, MultiBufferSource buf, int light, int ol,
			GeoModel<?> poseSource) {
		ItemStack installedHandguard = getAks74uHandguardStack(stack);
		if (installedHandguard.isEmpty()) return;
		// Set only around the two render calls, so the handguard renderers' setCustomAnimations
		// copy bones from the model just drawn; afterwards it is cleared back to null.
		aks74uHandguardPoseSource = poseSource;
		if (installedHandguard.is(ModItems.AKS74U_B11_HANDGUARD.get())) {
			AKS74U_B11_HANDGUARD_RENDERER.renderByItem(installedHandguard, tc, pose, buf, light, ol);
		} else {
			AKS74U_HANDGUARD_RENDERER.renderByItem(installedHandguard, tc, pose, buf, light, ol);
		}
		aks74uHandguardPoseSource = null;
	}

	/**
	 * Copies rotation, position and scale of one named bone; if either model lacks it nothing
	 * changes, and hidden state and child bones are left alone.
	 */
	private static void copyBonePose(GeoModel<?> source, GeoModel<?> target, String boneName) {
		Optional<GeoBone> sourceBone = source.getBone(boneName);
		Optional<GeoBone> targetBone = target.getBone(boneName);
		if (sourceBone.isEmpty() || targetBone.isEmpty()) return;
		GeoBone from = sourceBone.get();
		GeoBone to = targetBone.get();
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

	/** Track the centerbullet bone's world position for muzzle-flash placement. */
	@Override
	public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer,
			int packedLight, int packedOverlay, int colour) {
		// Draws first, then records, but only for the centerbullet bone, only during the
		// first-person pass, and only when the bone is visible.
		super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
		if ("centerbullet".equals(bone.getName()) && AK74ItemModel.isFppRender && !bone.isHidden()) {
			Minecraft mc = Minecraft.getInstance();
			// Needs a game renderer and a level for the camera; without them the previous muzzle
			// values stay.
			if (mc.gameRenderer != null && mc.level != null) {
				Matrix4f m = poseStack.last().pose();
				Camera cam = mc.gameRenderer.getMainCamera();
				// Bone position is view-space (camera-relative); rotate into world
				// space and add camera pos → world Vec3.
				Vector3f viewP = new Vector3f(m.m30(), m.m31(), m.m32());
				cam.rotation().transform(viewP);
				// The bone's local -Z is transformed without translation; it is normalised only
				// when non-zero, so a zero-scale bone keeps the last direction.
				Vector3f fwd = new Vector3f(0f, 0f, -1f);
				m.transformDirection(fwd);
				if (fwd.lengthSquared() > 1e-6f) {
					fwd.normalize();
					cam.rotation().transform(fwd);
					lastMuzzleDir = new Vec3(fwd.x, fwd.y, fwd.z).normalize();
				}
				// World position is the camera position plus the rotated offset; the tick stamp
				// lets readers judge how recent the sample is.
				lastMuzzlePos = new Vec3(
						cam.getPosition().x + viewP.x,
						cam.getPosition().y + viewP.y,
						cam.getPosition().z + viewP.z);
				lastMuzzleTick = ClientAnimClock.tick;
			}
		}
	}

	/** Clears stale sway state. */
	public static void resetSway() {
		// Clears both slots; the walk, sprint, strafe and forward smoothers are single values
		// shared by all slots.
		for (int i = 0; i < 2; i++) {
			targetX[i] = targetY[i] = 0f;
			velX[i] = velY[i] = swayX[i] = swayY[i] = 0f;
			lastYaw[i] = lastPitch[i] = Float.NaN;
		}
		walkSmooth = sprintSmooth = forwardSmooth = strafeSmooth = 0f;
	}

	/** Resets sway state for a fresh equip and starts the spring displaced. */
	public static void onDraw() {
		// After the reset the first updateSway only records angles, so the first frame shows the
		// full offset; the next gives velY = -0.12 × (-20 - 0) = 2.4, clamping swayY from -17.6 to
		// -10, and velX = -0.36, taking swayX to 2.64.
		resetSway();
		// Initial displacement so the gun settles into place on draw.
		for (int i = 0; i < 2; i++) swayY[i] = -20f;
		for (int i = 0; i < 2; i++) swayX[i] = 3f;
	}

	/** Index for the sway state arrays: the ON_BACK slot uses 1, everything else 0,
	 *  so each weapon slot keeps its own independent spring. */
	private static int getActiveSlotIndex() {
		// Uses slot 0 when no character is loaded.
		CharacterData ch = ClientPlayerData.getCharacter();
		if (ch == null) return 0;
		return ch.getActiveWeaponSlot()
				== EquipmentSlotType.ON_BACK ? 1 : 0;
	}

	/** Convert the yaw/pitch delta since the last call into spring-damper impulses.
	 *  Call once per render frame with current camera angles. */
	private static void updateSway(int i, float currentYaw, float currentPitch) {
		// The first call after a reset only stores the angles and leaves the spring untouched.
		if (Float.isNaN(lastYaw[i])) {
			lastYaw[i]   = currentYaw;
			lastPitch[i] = currentPitch;
			return;
		}
		// Yaw is wrapped, so crossing the ±180 seam counts as a small turn: going from 179 to -179
		// gives +2, not -358. Pitch is used raw.
		float dYaw   = Mth.wrapDegrees(currentYaw   - lastYaw[i]);
		float dPitch = currentPitch - lastPitch[i];
		lastYaw[i]   = currentYaw;
		lastPitch[i] = currentPitch;

		// Positive dYaw pushes targetX negative, and positive dPitch pushes targetY negative.
		targetX[i] = Mth.clamp(targetX[i] * TARGET_DECAY - dYaw   * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
		targetY[i] = Mth.clamp(targetY[i] * TARGET_DECAY - dPitch * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);

		// From rest after a 10° yaw: targetX -1.5, velX = -0.12 × 1.5 = -0.18, swayX -0.18; next
		// frame with no input targetX -1.35, velX = -0.18 - 0.12 × 1.17 + 0.09 = -0.2304, swayX
		// -0.4104.
		velX[i] += -STIFFNESS * (swayX[i] - targetX[i]) - DAMPING * velX[i];
		velY[i] += -STIFFNESS * (swayY[i] - targetY[i]) - DAMPING * velY[i];

		swayX[i] = Mth.clamp(swayX[i] + velX[i], -MAX_SWAY, MAX_SWAY);
		swayY[i] = Mth.clamp(swayY[i] + velY[i], -MAX_SWAY, MAX_SWAY);
	}



	@Override
	protected void renderInGui(ItemDisplayContext transformType, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight, int packedOverlay, float partialTick) {
		// GUI icon always renders with the partial tick pinned at 0.
		super.renderInGui(transformType, poseStack, bufferSource, packedLight, packedOverlay, 0f);
	}
}
