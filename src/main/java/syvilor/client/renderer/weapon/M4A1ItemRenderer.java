/*
 * Draws the rifle item in every display context with GeckoLib. First it draws a base body: the
 * main model for hands, or a separate icon model for inventory and ground views. Then it draws one
 * overlay for each fitted attachment, read from the stack's mod slots, and hands each overlay the
 * same model that drew the body. Outside first person the pose stack gets a fixed placement for
 * the context and the method returns early. In first person the pose gets an aim-down-sights blend
 * plus look sway, movement tilt, walk bob, breathing, lean, wall retract, recoil and fall motion,
 * and then the gun, its parts and the side-specific arms are drawn. Static flags on AK74ItemModel
 * (currentStack, isGuiRender, isHeldRender, isFppRender) are set before drawing and cleared
 * afterwards. While the first-person body draws, renderCubesOfBone stores the muzzle bone's world
 * position and bore direction in public static fields.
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
import syvilor.client.model.weapon.ak74.AK74ItemModel;
import syvilor.client.model.weapon.m4a1.M4A1IconModel;
import syvilor.client.model.weapon.m4a1.M4A1ItemModel;
import syvilor.client.renderer.weaponmod.GlowBoneItemRenderer;
import syvilor.client.renderer.weaponmod.WeaponPartOverlay;
import syvilor.client.weapon.MagazineVisualState;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.weaponmod.ADARWoodenHandguardItem;
import syvilor.items.weaponmod.ADARWoodenStockItem;
import syvilor.items.weaponmod.AR15Barrel145Item;
import syvilor.items.weaponmod.ARCarryHandleItem;
import syvilor.items.weaponmod.ColtA2BufferTubeItem;
import syvilor.items.weaponmod.ColtA2PistolGripItem;
import syvilor.items.weaponmod.ColtA2RearSightItem;
import syvilor.items.weaponmod.DDRisIIHandguardItem;
import syvilor.items.weaponmod.EOTechXPS32Item;
import syvilor.items.weaponmod.KACRISHandguardItem;
import syvilor.items.weaponmod.KACVerticalForegripItem;
import syvilor.items.weaponmod.LMTSopmodStockItem;
import syvilor.items.weaponmod.M4CarbineHandguardItem;
import syvilor.items.weaponmod.M4FrontSightItem;
import syvilor.items.weaponmod.M4SSStockItem;
import syvilor.items.weaponmod.MK12GasBlockItem;
import syvilor.items.weaponmod.MolotArms16BarrelItem;
import syvilor.items.weaponmod.Rotor43SuppressorItem;
import syvilor.items.weaponmod.USGIA2FlashHiderItem;

import java.util.HashMap;
import java.util.Map;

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
 * Renderer for the M4A1: draws the base model, then each fitted part as its own
 * overlay. In first person it adds ADS placement, sway, bob and the arms.
 */
public class M4A1ItemRenderer extends GeoItemRenderer<AK74Item> {

    // ---- FPP weapon sway (per weapon slot, fixed settings) ----
    private static final float[] targetX = new float[2], targetY = new float[2];
    /**
     * Sway state for each slot, indexed by getActiveSlotIndex (0 or 1). targetX and targetY hold
     * the decaying target driven by look input, swayX and swayY the current offset, and velX and
     * velY the spring velocity. All of it is static, so every instance of this renderer shares it.
     */
    private static final float[] swayX   = new float[2], swayY   = new float[2];
    private static final float[] velX    = new float[2], velY    = new float[2];
    /**
     * NaN marks a slot with no previous look angles. The first updateSway call after a reset then
     * only records yaw and pitch, so sway does not jump from the gap between zero and the current
     * angle.
     */
    private static final float[] lastYaw = { Float.NaN, Float.NaN };
    private static final float[] lastPitch = { Float.NaN, Float.NaN };
    /**
     * Tuning for updateSway. A look delta in degrees is scaled by INPUT_SCALE into the target, and
     * the target shrinks by TARGET_DECAY each step. Example: a 20° yaw flick moves targetX by -3
     * before the clamp.
     */
    private static final float INPUT_SCALE = 0.15f;
    private static final float TARGET_DECAY = 0.90f;
    /**
     * Each step adds 12% of the gap between sway and target to the velocity and removes half of
     * the existing velocity, so motion dies out quickly once input stops.
     */
    private static final float STIFFNESS = 0.12f;
    private static final float DAMPING = 0.50f;
    /**
     * Both target and sway are clamped to ±10. In the first-person pose that allows at most 0.03
     * of translation, 4° of roll and 10° of yaw or pitch, all before adsFactor scales them.
     */
    private static final float MAX_SWAY = 10f;

    // Idle breathing (subtle, always on)
    private static final float BREATH_FREQ = 0.22f;
    /**
     * t is animTick/20, so a frequency of 0.22 gives one vertical breathing cycle every 1/0.22 ≈
     * 4.5 units of t. BREATH_AMP is the peak pitch in degrees before breathFactor.
     */
    private static final float BREATH_AMP  = 1.5f;

    // ADS modulation
    private static final float ADS_SWAY_MULT   = 0.05f;
    /**
     * Multipliers reached at full aim through Mth.lerp(ads, 1, mult). Sway and movement offsets
     * drop to 5% of their hip values and breathing drops to 2.5%.
     */
    private static final float ADS_BREATH_MULT = 0.025f;

    // Walk bob
    private static float walkSmooth = 0f;
    /**
     * walkSmooth eases 8% of the way per frame toward a 0–1 level of walking. The bob phase is
     * walk distance times WALK_FREQ, and the sideways term runs at 1.5 times that phase.
     */
    private static final float WALK_SMOOTH = 0.08f;
    private static final float WALK_FREQ   = 3.2f;
    private static final float WALK_AMP_Y  = 4.0f;
    private static final float WALK_AMP_X  = 0.8f;

    // Strafe roll
    private static float strafeSmooth  = 0f;
    /**
     * Sideways speed times 8, clamped to ±1, is eased 10% per frame into strafeSmooth. The result
     * rolls the gun by up to STRAFE_TILT degrees and shifts it by up to STRAFE_TRANS.
     */
    private static final float STRAFE_SMOOTH = 0.10f;
    private static final float STRAFE_TILT   = 4.0f;
    private static final float STRAFE_TRANS  = 0.012f;

    // Forward/back pitch
    private static float forwardSmooth = 0f;
    /**
     * Facing-direction speed is treated like strafe but eased at 8% per frame. It pitches the gun
     * by up to FORWARD_TILT degrees and moves it along Z by up to FORWARD_TRANS.
     */
    private static final float FORWARD_SMOOTH = 0.08f;
    private static final float FORWARD_TILT   = 2.0f;
    private static final float FORWARD_TRANS  = 0.008f;

    // Sprint pose
    private static float sprintSmooth = 0f;
    /**
     * sprintSmooth moves SPRINT_SMOOTH of the way per frame toward 1 while sprinting and toward 0
     * otherwise. It scales the lowering and the two tilts, and blends the bob multiplier from 1
     * toward SPRINT_BOB_MULT.
     */
    private static final float SPRINT_SMOOTH = 0f;
    private static final float SPRINT_LOWER_Y  = -0f;
    private static final float SPRINT_TILT_X   = 0f;
    private static final float SPRINT_TILT_Z   = 0f;
    private static final float SPRINT_BOB_MULT = 0f;

    // ---- Extra FPP ADS offset while the XPS-3.2 is mounted ----
    private static final float XPS_ADS_X = 0.008f;
    /**
     * Added in first person only when hasXps32 is true, and multiplied by ads. It is zero at the
     * hip and gives the full offset at ads 1; for example ads 0.5 moves X by 0.004.
     */
    private static final float XPS_ADS_Y = 0f;
    private static final float XPS_ADS_Z   = 0f;

    // ---- Offsets / placement (fixed — adjust here to reposition the gun) ----
    private static final float GUN_OFFSET_X = 0.0f, GUN_OFFSET_Y = 0.0f, GUN_OFFSET_Z = 0.0f;
    /**
     * Inventory icon placement: translate, rotate about Z, then X, then Z again, and scale. Each
     * rotation acts in the frame left by the one before, so reordering the steps changes the pose.
     */
    private static final float ICON_POS_X   = 1.2f, ICON_POS_Y = -1.8f, ICON_POS_Z = 0.0f;
    private static final float ICON_ROT_Z1  = -92f, ICON_ROT_X = -90f, ICON_ROT_Z2 = 90f;
    private static final float ICON_SCALE   = 1.2f;
    /**
     * Placement for ground and every other context that is neither GUI nor a hand: translate,
     * rotate about Y, X and Z in that order, then scale.
     */
    private static final float GROUND_POS_X = -1.4f, GROUND_POS_Y = 0.2f, GROUND_POS_Z = 1.5f;
    private static final float GROUND_ROT_Y = 0f, GROUND_ROT_X = 90f, GROUND_ROT_Z = -90f;
    private static final float GROUND_SCALE = 1.0f;

    /**
     * Arm geometry and texture for each side. getArmRenderer picks the BEAR pair or the USEC pair
     * from the character's side.
     */
    private static final ResourceLocation BEAR_ARM_GEO =
            ResourceLocation.fromNamespaceAndPath("syvilor",
                    "geo/weapon/gun/arm/bear/bearstandard.geo.json");
    private static final ResourceLocation BEAR_ARM_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/uniform/bear/bearstandard.png");
    private static final ResourceLocation USEC_ARM_GEO =
            ResourceLocation.fromNamespaceAndPath("syvilor",
                    "geo/weapon/gun/arm/usec/usecstandard.geo.json");
    private static final ResourceLocation USEC_ARM_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/uniform/usec/usecstandard.png");

    /**
     * Both stay null until ensureArmRenderers runs on the first first-person frame that has a
     * character, and are then reused.
     */
    private static GeoItemRenderer<AK74ArmAnimatable> BEAR_ARM;
    private static GeoItemRenderer<AK74ArmAnimatable> USEC_ARM;

    /**
     * Builds an arm renderer. Its model resolves geometry and texture through FppArmAssets and
     * uses the same first-person animation file as the rifle. Its renderByItem ignores the stack
     * it is given and always draws one cached arm-animation stack, so the arms render as the arm
     * item whatever gun stack the caller passes.
     */
    private static GeoItemRenderer<AK74ArmAnimatable> makeArmRenderer(ResourceLocation geo, ResourceLocation texture) {
        return new GeoItemRenderer<>(new GeoModel<AK74ArmAnimatable>() {
            @Override public ResourceLocation getModelResource(AK74ArmAnimatable o) { return FppArmAssets.geo(geo); }
            @Override public ResourceLocation getTextureResource(AK74ArmAnimatable o) { return FppArmAssets.texture(texture); }
            @Override public ResourceLocation getAnimationResource(AK74ArmAnimatable o) {
                return M4A1ItemModel.m4FppAnimation();
            }
        }) {
            // Each arm renderer built here owns its own cached stack.
            private ItemStack armStack;
            @Override
            public void renderByItem(
                    ItemStack st, ItemDisplayContext ctx, PoseStack ps, MultiBufferSource buf, int light, int overlay) {
                // Created on the first call and reused on every later one.
                if (armStack == null) {
                    armStack = new ItemStack(ModItems.AK74_ARM_ANIM.get());
                }
                super.renderByItem(armStack, ctx, ps, buf, light, overlay);
            }
        };
    }

    /**
     * Both renderers are created together, so a non-null BEAR_ARM means USEC_ARM is also set.
     */
    private static void ensureArmRenderers() {
        if (BEAR_ARM != null) return;
        BEAR_ARM = makeArmRenderer(BEAR_ARM_GEO, BEAR_ARM_TEXTURE);
        USEC_ARM = makeArmRenderer(USEC_ARM_GEO, USEC_ARM_TEXTURE);
    }

    /**
     * Returns null when no character data is loaded, and the first-person path then skips the
     * arms. Any side other than BEAR gets the USEC arms.
     */
    private static GeoItemRenderer<AK74ArmAnimatable> getArmRenderer() {
        CharacterData ch = ClientPlayerData.getCharacter();
        if (ch == null) return null;
        ensureArmRenderers();
        return ch.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    // ---- Upgrade-mod geo renderers ----
    private static final WeaponPartOverlay<ARCarryHandleItem> CARRY_HANDLE =
            new WeaponPartOverlay<>("geo/weapon/gun/ironsight/chandle.geo.json", "textures/model/m4a1.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();

    /**
     * renderByItem draws both sight-slot overlays on every call, using the stacks returned by
     * installedCarryHandle and installedA2RearSight. A helper returns EMPTY when the slot holds
     * the other part or nothing.
     */
    private static final WeaponPartOverlay<ColtA2RearSightItem> A2_REAR_SIGHT =
            new WeaponPartOverlay<>("geo/weapon/gun/ironsight/a2_rs.geo.json", "textures/model/a2_rs.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();

    /** Colt A2 rear sight in the FirearmItem sight slot (returns EMPTY otherwise). */
    public static ItemStack installedA2RearSight(ItemStack gunStack) {
        // A non-firearm stack has no mod slots and yields EMPTY. Otherwise the "sight" slot stack
        // is returned only when it is the A2 rear sight item.
        if (!(gunStack.getItem() instanceof FirearmItem gun)) return ItemStack.EMPTY;
        ItemStack s = gun.getInstalledModStack(gunStack, "sight");
        return s.is(ModItems.COLT_A2_REAR_SIGHT.get()) ? s : ItemStack.EMPTY;
    }

    /** AR-15 carry handle in the FirearmItem sight slot (returns EMPTY otherwise). */
    public static ItemStack installedCarryHandle(ItemStack gunStack) {
        // Same test as installedA2RearSight but for the carry handle item. Both helpers read the
        // one "sight" slot, so at most one of them returns a non-empty stack.
        if (!(gunStack.getItem() instanceof FirearmItem gun)) return ItemStack.EMPTY;
        ItemStack s = gun.getInstalledModStack(gunStack, "sight");
        return s.is(ModItems.AR15_CARRY_HANDLE.get()) ? s : ItemStack.EMPTY;
    }

    // Handguards: one overlay per geometry; RIS II overlays are cached per texture.
    private static final WeaponPartOverlay<M4CarbineHandguardItem> HANDGUARD =
            new WeaponPartOverlay<>("geo/weapon/gun/handguard/m4_carbine_hg.geo.json", "textures/model/m4a1.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();
    /**
     * withForegripTexture is set only on the two rail handguards, KAC_RIS and the RIS_II overlays.
     * These are the same two whose kacvfg bone renderHandguard toggles.
     */
    private static final WeaponPartOverlay<KACRISHandguardItem> KAC_RIS =
            new WeaponPartOverlay<>("geo/weapon/gun/handguard/kac_ris.geo.json", "textures/model/kac_ris.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose().withForegripTexture();
    /**
     * RIS II overlays keyed by texture name. Every texture shares one geometry but gets its own
     * overlay, built the first time that texture is seen.
     */
    private static final Map<String, WeaponPartOverlay<DDRisIIHandguardItem>> RIS_II = new HashMap<>();

    /**
     * computeIfAbsent builds the overlay only on the first request for a texture, with texture
     * path textures/model/<name>.png. Later calls with the same name return that same overlay.
     */
    private static WeaponPartOverlay<DDRisIIHandguardItem> risIIOverlay(String texture) {
        return RIS_II.computeIfAbsent(texture,
                t -> new WeaponPartOverlay<>("geo/weapon/gun/handguard/ris_2_9_5.geo.json",
                        "textures/model/" + t + ".png", "animations/weapon/m4a1.animation.json")
                        .withPerFramePose().withForegripTexture());
    }

    private static final WeaponPartOverlay<ADARWoodenHandguardItem> ADAR_HANDGUARD =
            new WeaponPartOverlay<>("geo/weapon/gun/handguard/adar_w_hg.geo.json", "textures/model/adar215.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();

    /** Supported handguard in the handguard slot or {@link ItemStack#EMPTY}. */
    public static ItemStack installedHandguard(ItemStack gunStack) {
        // Returns the handguard-slot stack only for the four kinds this renderer can draw. Three
        // are matched by exact item, and any DDRisIIHandguardItem is matched by type, so every RIS
        // II texture variant is accepted.
        if (!(gunStack.getItem() instanceof FirearmItem gun)) return ItemStack.EMPTY;
        ItemStack s = gun.getInstalledModStack(gunStack, "handguard");
        return (s.is(ModItems.M4_CARBINE_HANDGUARD.get())
                || s.is(ModItems.KAC_RIS_HANDGUARD.get())
                || s.is(ModItems.ADAR_WOODEN_HANDGUARD.get())
                || s.getItem() instanceof DDRisIIHandguardItem) ? s : ItemStack.EMPTY;
    }

    private static void renderHandguard(ItemStack gunStack, ItemDisplayContext context, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay, GeoModel<?> weaponModel) {
        // installedHandguard has already narrowed s to those four kinds, so the final else branch
        // can only be the carbine handguard.
        ItemStack s = installedHandguard(gunStack);
        if (s.isEmpty()) return;
        if (s.getItem() instanceof DDRisIIHandguardItem ris) {
            // The overlay is shared by every gun that uses this texture. The foregrip bone's
            // hidden flag is therefore set again on each call; otherwise the value left by one gun
            // would carry over to the next gun drawn with it.
            var o = risIIOverlay(ris.getTexture());
            // Vertical foregrip shown only while fitted.
            o.getPartModel().getBone("kacvfg").ifPresent(b -> b.setHidden(!KACVerticalForegripItem.isFittedTo(gunStack)));
            o.render(s, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        } else if (s.is(ModItems.ADAR_WOODEN_HANDGUARD.get())) {
            ADAR_HANDGUARD.render(s, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        } else if (s.is(ModItems.KAC_RIS_HANDGUARD.get())) {
            // Same per-call foregrip toggle as the RIS II branch, applied to the single shared
            // KAC_RIS overlay.
            KAC_RIS.getPartModel().getBone("kacvfg").ifPresent(b -> b.setHidden(!KACVerticalForegripItem.isFittedTo(gunStack)));
            KAC_RIS.render(s, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        } else {
            HANDGUARD.render(s, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        }
    }

    // Front sight / gas block: M4 front sight or MK12 gas block, each with a 16" barrel variant.
    private static final WeaponPartOverlay<M4FrontSightItem> FRONT_SIGHT =
            new WeaponPartOverlay<>("geo/weapon/gun/gas_block/m4_fs.geo.json", "textures/model/m4a1.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();
    /**
     * 16-inch variants of the front sight and the gas block. renderFrontSight picks one when the
     * fitted barrel is a MolotArms16BarrelItem.
     */
    private static final WeaponPartOverlay<M4FrontSightItem> FRONT_SIGHT_16 =
            new WeaponPartOverlay<>("geo/weapon/gun/gas_block/m4_fs_16.geo.json", "textures/model/m4a1.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();
    private static final WeaponPartOverlay<MK12GasBlockItem> MK12_16 =
            new WeaponPartOverlay<>("geo/weapon/gun/gas_block/mk12_16.geo.json", "textures/model/mk12.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();
    private static final WeaponPartOverlay<MK12GasBlockItem> MK12 =
            new WeaponPartOverlay<>("geo/weapon/gun/gas_block/mk12.geo.json", "textures/model/mk12.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();

    // Barrel: 14.5" AR-15 barrel.
    private static final WeaponPartOverlay<AR15Barrel145Item> BARREL =
            new WeaponPartOverlay<>("geo/weapon/gun/barrel/ar15_14.5.geo.json", "textures/model/m4a1.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();

    // Muzzle: USGI A2 flash hider, with a 16" barrel variant.
    private static final WeaponPartOverlay<USGIA2FlashHiderItem> FLASH_HIDER =
            new WeaponPartOverlay<>("geo/weapon/gun/muzzle/usgi_a2.geo.json", "textures/model/m4a1.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();
    /**
     * 16-inch flash hider variant. renderFlashHider uses it under the same barrel test as the
     * front sight.
     */
    private static final WeaponPartOverlay<USGIA2FlashHiderItem> FLASH_HIDER_16 =
            new WeaponPartOverlay<>("geo/weapon/gun/muzzle/usgi_a2_16.geo.json", "textures/model/m4a1.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();

    // Stock: M4 SS stock.
    private static final WeaponPartOverlay<M4SSStockItem> STOCK =
            new WeaponPartOverlay<>("geo/weapon/gun/stocks/m4_ss.geo.json", "textures/model/m4a1.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();
    // LMT SOPMOD: shared geometry, one overlay per texture.
    private static final Map<String, WeaponPartOverlay<LMTSopmodStockItem>> SOPMOD_STOCKS = new HashMap<>();

    /**
     * Same per-texture cache as risIIOverlay, here for the one stock geometry shared by every
     * texture variant.
     */
    private static WeaponPartOverlay<LMTSopmodStockItem> sopmodOverlay(String texture) {
        return SOPMOD_STOCKS.computeIfAbsent(texture,
                t -> new WeaponPartOverlay<>("geo/weapon/gun/stocks/sopmod.geo.json",
                        "textures/model/" + t + ".png", "animations/weapon/m4a1.animation.json")
                        .withPerFramePose());
    }

    private static final WeaponPartOverlay<ColtA2PistolGripItem> PISTOL_GRIP =
            new WeaponPartOverlay<>("geo/weapon/gun/pistolgrip/a2.geo.json", "textures/model/m4a1.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();

    private static void renderPistolGrip(ItemStack gunStack, ItemDisplayContext context, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay, GeoModel<?> weaponModel) {
        // When fittedStack reports nothing fitted, the result is empty and the grip overlay is
        // skipped.
        ItemStack s = ColtA2PistolGripItem.fittedStack(gunStack);
        if (s.isEmpty()) return;
        PISTOL_GRIP.render(s, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
    }

    private static final WeaponPartOverlay<ADARWoodenStockItem> ADAR_STOCK =
            new WeaponPartOverlay<>("geo/weapon/gun/stocks/adar_w.geo.json", "textures/model/adar215.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();

    private static final WeaponPartOverlay<ColtA2BufferTubeItem> A2_BUFFER_TUBE =
            new WeaponPartOverlay<>("geo/weapon/gun/stocks/colt_a2.geo.json", "textures/model/m4a1.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();

    /**
     * Draws at most one stock. A fitted ADAR_STOCK draws alone and skips the buffer tube.
     * Otherwise a fitted A2_BUFFER_TUBE draws first, followed by a SOPMOD stock if one is fitted,
     * else the SS STOCK. Example: tube plus SOPMOD draws two overlays, while tube with no stock
     * draws one.
     */
    private static void renderStock(ItemStack gunStack, ItemDisplayContext context, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay, GeoModel<?> weaponModel) {
        ItemStack s = ADARWoodenStockItem.fittedStack(gunStack);
        if (!s.isEmpty()) {
            ADAR_STOCK.render(s, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
            return;
        }
        // The buffer tube draws first; a SOPMOD or SS stock then draws over it.
        ItemStack tube = ColtA2BufferTubeItem.fittedStack(gunStack);
        if (!tube.isEmpty()) {
            A2_BUFFER_TUBE.render(tube, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        }
        s = LMTSopmodStockItem.fittedStack(gunStack);
        // The test is on the item type because the texture name is read from the item. An EMPTY
        // stack fails the test and falls through to the SS stock check.
        if (s.getItem() instanceof LMTSopmodStockItem lmt) {
            sopmodOverlay(lmt.getTexture()).render(
                    s, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
            return;
        }
        s = M4SSStockItem.fittedStack(gunStack);
        if (s.isEmpty()) return;
        STOCK.render(s, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
    }

    // Rotor 43 suppressor, with a 16" barrel variant.
    private static final WeaponPartOverlay<Rotor43SuppressorItem> ROTOR43 =
            new WeaponPartOverlay<>("geo/weapon/gun/suppressor/r43_556.geo.json", "textures/model/r43_556.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();
    /**
     * 16-inch suppressor variant, chosen by the same barrel-type test as the other 16-inch parts.
     */
    private static final WeaponPartOverlay<Rotor43SuppressorItem> ROTOR43_16 =
            new WeaponPartOverlay<>("geo/weapon/gun/suppressor/r43_556_16.geo.json", "textures/model/r43_556.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();

    /**
     * A fitted suppressor replaces the flash hider. The suppressor stack comes from the barrel's
     * "muzzle" slot through installedOnBarrel and is drawn in its 16-inch variant on the 16-inch
     * barrel. The flash hider is drawn only when no suppressor is fitted.
     */
    private static void renderFlashHider(ItemStack gunStack, ItemDisplayContext context, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay, GeoModel<?> weaponModel) {
        if (Rotor43SuppressorItem.isFitted(gunStack)) {
            ItemStack can = AR15Barrel145Item.installedOnBarrel(gunStack, "muzzle");
            boolean long16 = AR15Barrel145Item.fittedStack(gunStack).getItem() instanceof MolotArms16BarrelItem;
            (long16 ? ROTOR43_16 : ROTOR43).render(can, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
            return;
        }
        ItemStack s = USGIA2FlashHiderItem.fittedStack(gunStack);
        if (s.isEmpty()) return;
        boolean long16 = AR15Barrel145Item.fittedStack(gunStack).getItem() instanceof MolotArms16BarrelItem;
        (long16 ? FLASH_HIDER_16 : FLASH_HIDER).render(s, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
    }

    // Molot Arms 16" barrel.
    private static final WeaponPartOverlay<MolotArms16BarrelItem> MOLOT_16 =
            new WeaponPartOverlay<>("geo/weapon/gun/barrel/adar_16.geo.json", "textures/model/ar-15_barrel.png",
                    "animations/weapon/m4a1.animation.json").withPerFramePose();

    /**
     * The stack from AR15Barrel145Item.fittedStack picks the overlay. It uses the 16-inch geometry
     * when the stack is a MolotArms16BarrelItem and the 14.5-inch geometry for any other non-empty
     * stack.
     */
    private static void renderBarrel(ItemStack gunStack, ItemDisplayContext context, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay, GeoModel<?> weaponModel) {
        ItemStack s = AR15Barrel145Item.fittedStack(gunStack);
        if (s.isEmpty()) return;
        if (s.getItem() instanceof MolotArms16BarrelItem) {
            MOLOT_16.render(s, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
            return;
        }
        BARREL.render(s, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
    }

    /**
     * The front-sight slot stack can be either part. A MK12GasBlockItem gets the gas-block
     * overlays and anything else gets the front-sight overlays, each in its 16-inch variant when
     * that barrel is fitted. Example: a gas block on the 14.5-inch barrel draws MK12.
     */
    private static void renderFrontSight(ItemStack gunStack, ItemDisplayContext context, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay, GeoModel<?> weaponModel) {
        ItemStack s = M4FrontSightItem.fittedStack(gunStack);
        if (s.isEmpty()) return;
        boolean long16 = AR15Barrel145Item.fittedStack(gunStack).getItem() instanceof MolotArms16BarrelItem;
        if (s.getItem() instanceof MK12GasBlockItem) {
            (long16 ? MK12_16 : MK12).render(s, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        } else {
            (long16 ? FRONT_SIGHT_16 : FRONT_SIGHT).render(s, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        }
    }

    // ---- XPS3-2 scope renderer ----
    // Goes through GlowBoneItemRenderer so the 'mark' bones draw fullbright.
    private static final GeoItemRenderer<AK74Item> XPS32 = new GlowBoneItemRenderer<AK74Item>(new GeoModel<AK74Item>() {
        // Scope model with fixed geometry and texture. It uses the same first-person animation
        // file as the rifle and the arms.
        @Override
        public ResourceLocation getModelResource(AK74Item obj) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/scopes/xps3_2_m4a1.geo.json");
        }
        @Override
        public ResourceLocation getTextureResource(AK74Item obj) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/xps32.png");
        }
        @Override
        public ResourceLocation getAnimationResource(AK74Item obj) {
            return M4A1ItemModel.m4FppAnimation();
        }
    }, "mark") {
        // Fixed instance id, independent of the rendered stack.
        @Override
        public long getInstanceId(AK74Item animatable) {
            // A constant id gives every draw the same GeckoLib animatable instance. The scope's
            // animation state is therefore shared across all gun stacks instead of kept per stack.
            return 331590684755L;
        }
    };

    /**
     * True only for a firearm whose "scope" slot holds an EOTechXPS32Item. It gates both the scope
     * draw and the extra first-person ADS offset.
     */
    private static boolean hasXps32(ItemStack stack) {
        return stack.getItem() instanceof FirearmItem gun
                && gun.getInstalledModStack(stack, "scope").getItem() instanceof EOTechXPS32Item;
    }

    private static void renderXps32(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (!hasXps32(stack)) return;
        XPS32.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
    }

    /**
     * Icon renderer. Like the arm renderers, it swaps in one cached icon-animation stack, so icon
     * contexts draw the icon model whatever gun stack is passed.
     */
    private static final GeoItemRenderer<AK74IconAnimatable> ICON_RENDERER =
            new GeoItemRenderer<AK74IconAnimatable>(new M4A1IconModel()) {
                private ItemStack iconStack;

                @Override
                public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
                                         MultiBufferSource buf, int light, int overlay) {
                    if (iconStack == null)
                        iconStack = new ItemStack(ModItems.M4A1_ICON_ANIM.get());
                    super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
                }
            };

    /**
     * The main model, M4A1ItemModel, draws the body in first person and in the third-person hands.
     */
    public M4A1ItemRenderer() {
        super(new M4A1ItemModel());
    }

    /**
     * Takes one of two paths. Any context other than a first-person hand gets a fixed placement,
     * draws and returns early; first person builds an animated pose. Each path ends with a pop
     * that matches the push below and clears the static flags it set.
     */
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context,
                              PoseStack poseStack, MultiBufferSource bufferSource,
                              int packedLight, int packedOverlay) {
        // Stash the stack so the model can read it while this item renders.
        AK74ItemModel.currentStack = stack;
        // Outer push, matched by the pop at the end of whichever path runs.
        poseStack.pushPose();

        // Every context except the two first-person hands goes into this branch.
        if (context != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && context != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            if (context == ItemDisplayContext.GUI) {
                AK74ItemModel.isGuiRender = true;
                // Static inventory icon — adjust values here to reposition.
                poseStack.translate(ICON_POS_X, ICON_POS_Y, ICON_POS_Z);
                poseStack.mulPose(Axis.ZP.rotationDegrees(ICON_ROT_Z1));
                poseStack.mulPose(Axis.XP.rotationDegrees(ICON_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(ICON_ROT_Z2));
                poseStack.scale(ICON_SCALE, ICON_SCALE, ICON_SCALE);
            } else if (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
                // Ground and the other non-hand contexts also set isGuiRender, so the model sees
                // them exactly as it sees the inventory icon. Only the third-person hands set
                // isHeldRender.
                AK74ItemModel.isGuiRender = true;
                // Ground and every other non-hand context
                poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            } else {
                // The third-person hands keep the main model and use a fixed held transform. The
                // 1.0 scale leaves the size unchanged.
                AK74ItemModel.isHeldRender = true;
                // 3rd-person held transform.
                poseStack.translate(0.6f, 0.7f, 0.9f);
                poseStack.mulPose(Axis.XP.rotationDegrees(90f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-90f));
                poseStack.scale(1.0f, 1.0f, 1.0f);
            }

            // True for every context in this branch except the two third-person hands, which
            // matches the placements above. GUI and ground draw the icon model; the hands draw the
            // main model.
            boolean isIconContext = (context == ItemDisplayContext.GUI)
                    || (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                        && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
            // The mag bone is hidden on whichever model is about to draw when there is no loaded
            // magazine and MagazineVisualState does not report one still attached. It is set every
            // frame because the model objects are shared across stacks.
            if (stack.getItem() instanceof FirearmItem gun) {
                boolean hasMag = gun.hasMagazineLoaded(stack) || MagazineVisualState.magStillAttached(stack);
                GeoModel<?> model = isIconContext ? ICON_RENDERER.getGeoModel() : this.getGeoModel();
                model.getBone("mag").ifPresent(b -> b.setHidden(!hasMag));
            }

            if (isIconContext) {
                // Icon contexts draw the dedicated icon model.
                ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            } else {
                super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            }
            // Carry handle and Colt A2 rear sight share the sight slot, so at most one draws.
            CARRY_HANDLE.render(installedCarryHandle(stack), context, poseStack, bufferSource, packedLight, packedOverlay, isIconContext ? ICON_RENDERER.getGeoModel() : this.getGeoModel());
            A2_REAR_SIGHT.render(installedA2RearSight(stack), context, poseStack, bufferSource, packedLight, packedOverlay, isIconContext ? ICON_RENDERER.getGeoModel() : this.getGeoModel());
            renderHandguard(stack, context, poseStack, bufferSource, packedLight, packedOverlay, isIconContext ? ICON_RENDERER.getGeoModel() : this.getGeoModel());
            renderFrontSight(stack, context, poseStack, bufferSource, packedLight, packedOverlay, isIconContext ? ICON_RENDERER.getGeoModel() : this.getGeoModel());
            renderBarrel(stack, context, poseStack, bufferSource, packedLight, packedOverlay, isIconContext ? ICON_RENDERER.getGeoModel() : this.getGeoModel());
            renderFlashHider(stack, context, poseStack, bufferSource, packedLight, packedOverlay, isIconContext ? ICON_RENDERER.getGeoModel() : this.getGeoModel());
            renderStock(stack, context, poseStack, bufferSource, packedLight, packedOverlay, isIconContext ? ICON_RENDERER.getGeoModel() : this.getGeoModel());
            renderPistolGrip(stack, context, poseStack, bufferSource, packedLight, packedOverlay, isIconContext ? ICON_RENDERER.getGeoModel() : this.getGeoModel());
            // The scope draws through its own renderer and takes no weapon model.
            renderXps32(stack, context, poseStack, bufferSource, packedLight, packedOverlay);

            // The flags and the stashed stack are cleared before returning, so the next item
            // rendered, of any kind, starts with them reset.
            AK74ItemModel.isGuiRender = false;
            AK74ItemModel.isHeldRender = false;
            AK74ItemModel.currentStack = null;
            poseStack.popPose();
            return;
        }

        // ---- First person ----
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        // ads is the aim-down-sights blend weight, 0 at the hip and 1 at full aim. It is
        // interpolated between the last two tick values by the frame's partial tick, so it changes
        // smoothly between ticks.
        float ads = Mth.lerp(partial, ClientFirearmHandler.adsSmoothPrev, ClientFirearmHandler.adsSmooth);
        // Hip and ADS placement, blended by the ADS factor
        poseStack.translate(Mth.lerp(ads, 0.0f, -0.881f), Mth.lerp(ads, 0.0f, -0.019f), Mth.lerp(ads, 0.0f, -0.0f));
        // This is the second hip-to-ADS translate; with no rotation between the two, their offsets
        // simply add. Net offset is (-0.5, -2.3, -0.2) at ads 0 and (-0.741, -2.219, 0) at ads 1.
        // At ads 0.5 the X total is -0.4405 + -0.18 = -0.6205.
        poseStack.translate(Mth.lerp(ads, -0.5f, 0.14f), Mth.lerp(ads, -2.3f, -2.2f), Mth.lerp(ads, -0.2f, -0.0f));
        // Only the extra ADS shift depends on the scope here; renderXps32 runs its own hasXps32
        // check before drawing.
        if (hasXps32(stack)) {
            poseStack.translate(ads * XPS_ADS_X, ads * XPS_ADS_Y, ads * XPS_ADS_Z);
        }
        poseStack.scale(1.0f, 1.0f, 1.0f);
        // Weight for sway and movement, further scaled by ClientFirearmHandler.swayScale for this
        // stack. Example: ads 0.5 gives 0.525, which becomes 0.2625 if swayScale returns 0.5.
        float adsFactor = Mth.lerp(ads, 1.0f, ADS_SWAY_MULT);
        adsFactor *= ClientFirearmHandler.swayScale(stack);
        // Breathing has its own weight. ads 0.5 gives 0.5125 and ads 1 gives 0.025.
        float breathFactor = Mth.lerp(ads, 1.0f, ADS_BREATH_MULT);
        // Picks which of the two sway slots this frame updates and reads. Each weapon slot keeps
        // its own sway, so switching slots does not carry motion over.
        int slotIdx = getActiveSlotIndex();
        Minecraft mc = Minecraft.getInstance();
        // With no player, all player-driven motion is skipped. The wall retract, recoil and fall
        // terms below still apply.
        if (mc.player != null) {
            // Look sway
            updateSway(slotIdx, mc.player.getYRot(), mc.player.getXRot());
            // updateSway runs once per rendered frame, not once per tick, so the spring steps at
            // the frame rate. Per unit, swayX shifts 0.003, rolls 0.4° and yaws 1°, and swayY
            // shifts 0.003 and pitches 1°, all times adsFactor.
            poseStack.translate(swayX[slotIdx] * 0.003f * adsFactor, swayY[slotIdx] * 0.003f * adsFactor, 0.0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(swayX[slotIdx] * 0.4f * adsFactor));
            poseStack.mulPose(Axis.YP.rotationDegrees(swayX[slotIdx] * adsFactor));
            poseStack.mulPose(Axis.XP.rotationDegrees(swayY[slotIdx] * adsFactor));

            // Strafe roll and forward pitch from velocity in the player's frame
            float yawRad = (float) Math.toRadians(mc.player.getYRot());
            Vec3 vel = mc.player.getDeltaMovement();
            // Projects world velocity onto the player's yaw to split it into a sideways part and a
            // facing part. Example: yaw 0 gives strafe = vel.x and forward = vel.z. Yaw 90 gives
            // strafe = vel.z and forward = -vel.x.
            float strafe = (float) (vel.x * Math.cos(yawRad) + vel.z * Math.sin(yawRad));
            float forward = (float) (-vel.x * Math.sin(yawRad) + vel.z * Math.cos(yawRad));
            // Speed is scaled by 8 and clamped, so 0.125 blocks per tick or more already gives
            // full strength. The lerp then closes 10% of the remaining gap each frame.
            strafeSmooth = Mth.lerp(STRAFE_SMOOTH, strafeSmooth, Mth.clamp(strafe * 8.0f, -1.0f, 1.0f));
            forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth, Mth.clamp(forward * 8.0f, -1.0f, 1.0f));
            // Full strafe at the hip shifts X by 0.012 and rolls -4°. Full forward movement moves
            // Z by -0.008 and pitches 2°. Both are scaled by adsFactor.
            poseStack.translate(strafeSmooth * STRAFE_TRANS * adsFactor, 0.0f, -forwardSmooth * FORWARD_TRANS * adsFactor);
            poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth * STRAFE_TILT * adsFactor));
            poseStack.mulPose(Axis.XP.rotationDegrees(forwardSmooth * FORWARD_TILT * adsFactor));

            // Walk bob
            boolean sprinting = mc.player.isSprinting();
            sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth, sprinting ? 1.0f : 0.0f);
            // Walk distance gained since the last tick. Times 20 and clamped to 0..1, so a gain of
            // 0.05 or more counts as full walking.
            float walkDelta = Math.abs(mc.player.walkDist - mc.player.walkDistO);
            walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth, Mth.clamp(walkDelta * 20.0f, 0.0f, 1.0f));
            // Equals 1 when sprintSmooth is 0 and equals SPRINT_BOB_MULT when sprintSmooth is 1.
            float sprintBobMult = 1.0f + sprintSmooth * (SPRINT_BOB_MULT - 1.0f);
            // The phase follows interpolated walk distance, so the bob tracks ground covered
            // rather than time. Standing still freezes the phase while walkSmooth fades the
            // amplitude out.
            float interpWalkDist = Mth.lerp(partial, mc.player.walkDistO, mc.player.walkDist);
            float phase = interpWalkDist * WALK_FREQ;
            // At the hip with full walking, the vertical term peaks at 4 and is applied as a 0.04
            // shift. The sideways term peaks at 0.8 and is used both as a 0.024 shift and as 0.8°
            // of roll.
            float wY = (float) Math.sin(phase) * WALK_AMP_Y * walkSmooth * sprintBobMult * adsFactor;
            float wX = (float) Math.sin(phase * 1.5f) * WALK_AMP_X * walkSmooth * sprintBobMult * adsFactor;
            poseStack.translate(wX * 0.03f, wY * 0.01f, 0.0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(wX));

            // Sprint pose
            poseStack.translate(0.0f, sprintSmooth * SPRINT_LOWER_Y, 0.0f);
            poseStack.mulPose(Axis.XP.rotationDegrees(sprintSmooth * SPRINT_TILT_X));
            poseStack.mulPose(Axis.ZP.rotationDegrees(sprintSmooth * SPRINT_TILT_Z));

            // Idle breathing
            float t = AK74ItemModel.animTick / 20.0f;
            // 6.2831855 is 2π, so BREATH_FREQ is in cycles per unit of t. The sideways term runs
            // at 0.62 times that rate with a 1.1 radian phase offset and 0.3 times the amplitude,
            // so the two curves drift in and out of step.
            float bY = (float) Math.sin(t * BREATH_FREQ * 6.2831855f) * BREATH_AMP * breathFactor;
            float bX = (float) Math.sin(t * BREATH_FREQ * 6.2831855f * 0.62f + 1.1f) * BREATH_AMP * 0.3f * breathFactor;
            // Each breath value is used twice: as a shift of 0.008 per unit, and as degrees of
            // pitch (bY) or roll (bX). At the hip bY peaks at 1.5°.
            poseStack.translate(bX * 0.008f, bY * 0.008f, 0.0f);
            poseStack.mulPose(Axis.XP.rotationDegrees(bY));
            poseStack.mulPose(Axis.ZP.rotationDegrees(bX));

            // Lean
            float lean = LeanClientData.getRenderSmooth(partial);
            // Lean values within ±0.001 add nothing. A lean of 1 shifts by (-0.05, 0.012) and
            // rolls -1.5°.
            if (Math.abs(lean) > 0.001f) {
                poseStack.translate(-lean * 0.05f, lean * 0.012f, 0.0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-lean * 1.5f));
            }
        }

        // Pull the gun back when close to a wall
        float retract = Mth.lerp(partial, ClientFirearmHandler.wallRetractPrev, ClientFirearmHandler.wallRetract);
        // retract is interpolated the same way as ads. At 1 it moves the gun 0.08 down and 0.35
        // along Z and pitches -90°. At 0.5 those become 0.04, 0.175 and -45°.
        if (retract > 0.001f) {
            poseStack.translate(0.0f, -retract * 0.08f, retract * 0.35f);
            poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90.0f));
        }
        // Recoil kick
        float hk = ClientFirearmHandler.modelHKick;
        float vk = ClientFirearmHandler.modelVPitch;
        // Recoil is ignored while both values stay within ±0.1. Otherwise vk moves along Z, scaled
        // by adsFactor, and pitches 2° per unit. hk yaws 1° per unit and is not reduced by aiming.
        if (Math.abs(hk) > 0.1f || Math.abs(vk) > 0.1f) {
            poseStack.translate(0.0f, 0.0f, vk * 0.1f * adsFactor);
            poseStack.mulPose(Axis.YP.rotationDegrees(hk * 1.0f));
            poseStack.mulPose(Axis.XP.rotationDegrees(vk * 2.0f));
        }
        // Jump / landing sway
        float jls = ClientFirearmHandler.jumpLandSway;
        // Jump/land sway, landing roll and fall sway are read as they stand, without the
        // partial-tick interpolation used for ads and retract.
        if (Math.abs(jls) > 0.001f) {
            poseStack.translate(0.0f, jls * 0.008f, jls * 0.004f);
            poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
        }
        float lr = ClientFirearmHandler.landingRoll;
        if (Math.abs(lr) > 0.001f) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(lr * 0.6f));
        }
        // Falling wobble
        float fs = ClientFirearmHandler.fallSway;
        if (Math.abs(fs) > 0.001f) {
            // Adding the partial tick to the clock keeps the wobble smooth between ticks. Three
            // sine terms with different rates and phases keep X, Y and Z out of step, and fs
            // scales all of them.
            double ft = (ClientAnimClock.tick + partial) * 0.08;
            poseStack.translate((float) Math.sin(ft * 2.3 + 0.7) * fs * 0.03f,
                    (float) Math.sin(ft * 1.9 + 1.1) * fs * 0.02f, (float) Math.sin(ft * 3.1 + 2.3) * fs * 0.015f);
            poseStack.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(ft * 2.5) * fs * 0.15f));
        }

        // The inner push keeps the gun offset and consumable scale away from the arms drawn after
        // the pop.
        poseStack.pushPose();
        // FPP fixed placement — adjust offsets here:
        // X = right/left  Y = up/down  Z = toward/away from camera
        poseStack.translate(GUN_OFFSET_X, GUN_OFFSET_Y, GUN_OFFSET_Z);
        // Applied after the fixed offset and before any part is drawn, so the body and every
        // overlay share the same scale.
        FirearmRenderVisibility.applyConsumableScale(poseStack);
        // renderCubesOfBone captures the muzzle only while this flag is true. The flag is cleared
        // right after the last part draws.
        AK74ItemModel.isFppRender = true;
        // Muzzle capture happens only during this call, because the overlays and the scope draw
        // through their own renderers.
        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        CARRY_HANDLE.render(installedCarryHandle(stack), context, poseStack, bufferSource, packedLight, packedOverlay, this.getGeoModel());
        A2_REAR_SIGHT.render(installedA2RearSight(stack), context, poseStack, bufferSource, packedLight, packedOverlay, this.getGeoModel());
        renderHandguard(stack, context, poseStack, bufferSource, packedLight, packedOverlay, this.getGeoModel());
        renderFrontSight(stack, context, poseStack, bufferSource, packedLight, packedOverlay, this.getGeoModel());
        renderBarrel(stack, context, poseStack, bufferSource, packedLight, packedOverlay, this.getGeoModel());
        renderFlashHider(stack, context, poseStack, bufferSource, packedLight, packedOverlay, this.getGeoModel());
        renderStock(stack, context, poseStack, bufferSource, packedLight, packedOverlay, this.getGeoModel());
        renderPistolGrip(stack, context, poseStack, bufferSource, packedLight, packedOverlay, this.getGeoModel());
        renderXps32(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        AK74ItemModel.isFppRender = false;
        poseStack.popPose();

        // The arms draw in the pose built by all the first-person motion, but outside the gun's
        // offset and scale. With no character there are no arms.
        GeoItemRenderer<AK74ArmAnimatable> arm = getArmRenderer();
        if (arm != null) {
            poseStack.pushPose();
            // The arms' own push and pop keep any pose changes they make from reaching the final
            // outer pop.
            arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            poseStack.popPose();
        }

        poseStack.popPose();
        // Only currentStack needs clearing here: isFppRender was cleared above, and this path
        // never sets isGuiRender or isHeldRender.
        AK74ItemModel.currentStack = null;
    }

    // ---- Muzzle ray capture ----
    // While the FPP model renders, the centerbullet bone's live pose matrix is
    // turned into a world-space muzzle position and bore direction.
    /** Last captured world-space muzzle position. */
    public static volatile Vec3 lastMuzzlePos = null;
    /** Last captured world-space direction of the muzzle bore. */
    public static volatile Vec3 lastMuzzleDir = null;
    /** ClientAnimClock tick of the last capture. */
    public static volatile long lastMuzzleTick = -1;

    /**
     * Draws each bone's cubes as usual, then captures only for the visible centerbullet bone, and
     * only while isFppRender is set and a level and game renderer exist. The pose at that moment
     * is treated as eye space relative to the camera, so its translation is the muzzle's offset
     * from the camera.
     */
    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer,
                                   int packedLight, int packedOverlay, int colour) {
        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        // The name and flag tests run only after the normal draw, so every other bone costs just a
        // string compare.
        if (!"centerbullet".equals(bone.getName()) || !AK74ItemModel.isFppRender) return;
        if (bone.isHidden()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameRenderer == null || mc.level == null) return;

        // m30, m31 and m32 form the translation column of the JOML matrix, which is where the
        // bone's origin lands in eye space.
        Matrix4f m = poseStack.last().pose();
        Camera cam = mc.gameRenderer.getMainCamera();

        // Muzzle eye-space position from matrix translation.
        Vector3f mEye = new Vector3f(m.m30(), m.m31(), m.m32());
        // Rotate eye-space vector back to world space via camera quaternion.
        cam.rotation().transform(mEye);

        // Bore direction = -Z of the matrix, rotated to world space.
        Vector3f boreEye = new Vector3f(0, 0, -1);
        // transformDirection ignores translation, so boreEye becomes the bone's local -Z axis in
        // eye space. A length near zero skips the direction update and leaves the previous
        // lastMuzzleDir in place.
        m.transformDirection(boreEye);
        if (boreEye.lengthSquared() > 1e-6f) {
            boreEye.normalize();
            cam.rotation().transform(boreEye);
            lastMuzzleDir = new Vec3(boreEye.x, boreEye.y, boreEye.z).normalize();
        }

        // World position: camera position + rotated eye-space offset.
        lastMuzzlePos = new Vec3(
                cam.getPosition().x + mEye.x,
                cam.getPosition().y + mEye.y,
                cam.getPosition().z + mEye.z);
        // Position and tick are written on every capture, even when the direction update was
        // skipped. Each field is volatile on its own and is written separately, with the tick
        // written last.
        lastMuzzleTick = ClientAnimClock.tick;
    }

    /**
     * Clears both slots and sets the last angles back to NaN, so the next updateSway call only
     * records angles. The movement smoothers also restart from 0.
     */
    public static void resetSway() {
        for (int i = 0; i < 2; i++) {
            targetX[i] = targetY[i] = 0;
            velX[i] = velY[i] = 0;
            swayX[i] = swayY[i] = 0;
            lastYaw[i] = lastPitch[i] = Float.NaN;
        }
        walkSmooth = strafeSmooth = forwardSmooth = sprintSmooth = 0;
    }

    /** Resets sway, then starts it off target. */
    public static void onDraw() {
        // Sway then starts at (3, -20) and springs back toward the target. The first updateSway
        // call after the reset only records angles, so the first frame still shows swayY at -20,
        // which is 20° of pitch times adsFactor. The next call clamps it into ±10.
        resetSway();
        for (int i = 0; i < 2; i++) {
            swayY[i] = -20f;
            swayX[i] = 3f;
        }
    }

    /**
     * Slot 1 when the active weapon slot is ON_BACK, and slot 0 otherwise, including when no
     * character is loaded.
     */
    private static int getActiveSlotIndex() {
        CharacterData c = ClientPlayerData.getCharacter();
        if (c == null) return 0;
        return c.getActiveWeaponSlot() == EquipmentSlotType.ON_BACK ? 1 : 0;
    }

    /**
     * Runs one step of a damped spring: look deltas push a decaying target, and velocity moves
     * sway toward it. The yaw delta is wrapped to -180..180, so turning from 179 to -179 counts as
     * 2° and not -358°. Example from rest: dyaw 10 gives targetX -1.5, velX -0.18 and swayX -0.18.
     * With no further input, the next step's targetX is -1.35.
     */
    private static void updateSway(int i, float yaw, float pitch) {
        if (Float.isNaN(lastYaw[i])) {
            lastYaw[i] = yaw;
            lastPitch[i] = pitch;
            return;
        }

        float dyaw = Mth.wrapDegrees(yaw - lastYaw[i]);
        float dpitch = pitch - lastPitch[i];
        lastYaw[i] = yaw;
        lastPitch[i] = pitch;

        targetX[i] = Mth.clamp(targetX[i] * TARGET_DECAY - dyaw * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY[i] = Mth.clamp(targetY[i] * TARGET_DECAY - dpitch * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);

        velX[i] += (-STIFFNESS * (swayX[i] - targetX[i])) - DAMPING * velX[i];
        velY[i] += (-STIFFNESS * (swayY[i] - targetY[i])) - DAMPING * velY[i];

        swayX[i] = Mth.clamp(swayX[i] + velX[i], -MAX_SWAY, MAX_SWAY);
        swayY[i] = Mth.clamp(swayY[i] + velY[i], -MAX_SWAY, MAX_SWAY);
    }

    /**
     * The incoming partialTick is replaced with 0 before GeckoLib draws the GUI item, so GUI
     * rendering never interpolates between ticks.
     */
    @Override
    protected void renderInGui(ItemDisplayContext transformType, PoseStack poseStack,
                                MultiBufferSource bufferSource, int packedLight,
                                int packedOverlay, float partialTick) {
        // GUI always renders with partialTick = 0f
        super.renderInGui(transformType, poseStack, bufferSource, packedLight,
                    packedOverlay, 0f);
    }
}
