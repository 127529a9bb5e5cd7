/*
 * Draws the MP5 item with GeckoLib in each display context and layers its attachments over it.
 * renderByItem picks a branch by context. The first-person branch builds a pose from the
 * aim-down-sights blend, per-slot spring sway, walk bob, breathing, lean, wall retract, recoil and
 * jump or fall effects. It then draws the gun, the mount with an optional optic, the drum and the
 * handguard, and last the faction arm model. Other contexts apply a fixed transform and draw the
 * icon or main model. Attachments copy the live model's bone pose through static pose-source
 * fields set only around each nested render, and renderCubesOfBone records the muzzle in world
 * space during first-person draws.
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
import syvilor.client.model.weapon.mp5.MP5ArmAnimatable;
import syvilor.client.model.weapon.mp5.MP5FppArmModel;
import syvilor.client.model.weapon.mp5.MP5IconAnimatable;
import syvilor.client.model.weapon.mp5.MP5IconModel;
import syvilor.client.model.weapon.mp5.MP5ItemModel;
import syvilor.client.renderer.weaponmod.GlowBoneItemRenderer;
import syvilor.client.renderer.weaponmod.WeaponPartOverlay;
import syvilor.client.weapon.MagazineVisualState;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.MP5Item;
import syvilor.items.firearm.X5Mag50Item;
import syvilor.items.weaponmod.EOTechXPS32Item;
import syvilor.items.weaponmod.KACVerticalForegripItem;
import syvilor.items.weaponmod.MFIHKMountItem;
import syvilor.items.weaponmod.MP5HX5HandguardItem;
import syvilor.items.weaponmod.MP5WideTropicalHandguardItem;
import syvilor.items.weaponmod.ModHost;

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

public class MP5ItemRenderer extends GeoItemRenderer<MP5Item> {

    /**
     * Each sway array has two entries indexed by getActiveSlotIndex, so the two weapon slots keep
     * separate spring state; targets are where the spring pulls, sway is the current offset in
     * degrees.
     */
    private static final float[] targetX = {0, 0}, targetY = {0, 0};
    private static final float[] swayX = {0, 0}, swayY = {0, 0};
    /**
     * Spring velocity per slot, integrated once per first-person frame in updateSway.
     */
    private static final float[] velX = {0, 0}, velY = {0, 0};
    /**
     * NaN marks a slot whose previous camera angles are not yet known; updateSway seeds them on
     * the next call instead of computing a huge delta.
     */
    private static final float[] lastYaw = {Float.NaN, Float.NaN}, lastPitch = {Float.NaN, Float.NaN};

    /**
     * Sway spring tuning: camera delta times INPUT_SCALE feeds the target, the target decays by
     * TARGET_DECAY each update, and sway and target are both clamped to plus or minus MAX_SWAY
     * degrees.
     */
    private static final float INPUT_SCALE = 0.15f;
    private static final float TARGET_DECAY = 0.9f;
    private static final float STIFFNESS = 0.12f;
    private static final float DAMPING = 0.5f;
    private static final float MAX_SWAY = 10f;

    /**
     * Breathing oscillation: the phase advances 2π·0.22 per 20 units of MP5ItemModel.animTick, one
     * full cycle about every 91 units.
     */
    private static final float BREATH_FREQ = 0.22f;
    private static final float BREATH_AMP = 1.5f;

    //  IRON SIGHTS
    private static final float ADS_IRON_X = -0.845f, ADS_IRON_Y = 0.035f, ADS_IRON_Z = -0.18f;
    private static final float ADS_BASE_IRON_X = 0.07f, ADS_BASE_IRON_Y = -2.31f, ADS_IRON_PITCH = 3f;

    //  SCOPED SIGHTS
    private static final float ADS_SCOPED_X = -0.845f, ADS_SCOPED_Y = -0.055f, ADS_SCOPED_Z = 0.10f;
    private static final float ADS_BASE_SCOPED_X = 0.07f, ADS_BASE_SCOPED_Y = -2.31f, ADS_SCOPED_PITCH = 3f;

    /**
     * At full aim sway and movement effects drop to 5 percent and breathing to 2.5 percent of
     * their hip values.
     */
    private static final float ADS_SWAY_MULT = 0.05f;
    private static final float ADS_BREATH_MULT = 0.025f;

    /**
     * Smoothed 0..1 walking intensity shared across frames; each frame moves it 8 percent toward
     * the current target.
     */
    private static float walkSmooth = 0f;
    private static final float WALK_SMOOTH = 0.08f;
    private static final float WALK_FREQ = 3.2f;
    private static final float WALK_AMP_Y = 4f, WALK_AMP_X = 0.8f;

    /**
     * Smoothed sideways and forward movement in -1..1 that drive tilt and small translations of
     * the gun.
     */
    private static float strafeSmooth = 0f;
    private static final float STRAFE_SMOOTH = 0.10f;
    private static final float STRAFE_TILT = 4.0f;
    private static final float STRAFE_TRANS = 0.012f;

    private static float forwardSmooth = 0f;
    private static final float FORWARD_SMOOTH = 0.08f;
    private static final float FORWARD_TILT = 2.0f;
    private static final float FORWARD_TRANS = 0.008f;

    /**
     * Sprint blend; sprintMulW and the sprint translate and tilts scale with it.
     */
    private static float sprintSmooth = 0f;
    private static final float SPRINT_SMOOTH = 0f;
    private static final float SPRINT_LOWER_Y = -0f;
    private static final float SPRINT_TILT_X = 0f;
    private static final float SPRINT_TILT_Z = 0f;
    private static final float SPRINT_BOB_MULT = 0f;

    private static final float GUN_OFFSET_X = 0f;
    private static final float GUN_OFFSET_Y = 0f;
    private static final float GUN_OFFSET_Z = 0f;

    /**
     * Fixed transform for every context that falls into the default branch, including a null
     * context.
     */
    private static final float GROUND_POS_X = -1.4f;
    private static final float GROUND_POS_Y = 0.2f;
    private static final float GROUND_POS_Z = 1.5f;
    private static final float GROUND_ROT_Y = 0f;
    private static final float GROUND_ROT_X = 90f;
    private static final float GROUND_ROT_Z = -90f;
    private static final float GROUND_SCALE = 1f;

    /**
     * Arm renderers for the two character sides, built lazily by ensureArmRenderers and then
     * reused.
     */
    private static GeoItemRenderer<MP5ArmAnimatable> BEAR_ARM, USEC_ARM;

    /**
     * Wraps an arm model in a renderer that ignores the stack it is given and always renders its
     * own MP5_ARM_ANIM stack, so the arm animates independently of the gun stack.
     */
    private static GeoItemRenderer<MP5ArmAnimatable> makeArmRenderer(MP5FppArmModel model) {
        return new GeoItemRenderer<>(model) {
            private net.minecraft.world.item.ItemStack armStack;

            @Override
            public void renderByItem(net.minecraft.world.item.ItemStack stack,
                                     net.minecraft.world.item.ItemDisplayContext ctx,
                                     PoseStack ps, MultiBufferSource buf, int light, int overlay) {

                // The arm stack is created on first render and kept for the renderer's lifetime.
                if (armStack == null)
                    armStack = new net.minecraft.world.item.ItemStack(
                            ModItems.MP5_ARM_ANIM.get());

                super.renderByItem(armStack, ctx, ps, buf, light, overlay);
            }
        };
    }

    /**
     * Both arm renderers are created together, so checking BEAR_ARM alone is enough to know
     * USEC_ARM exists too.
     */
    private static void ensureArmRenderers() {
        if (BEAR_ARM != null) return;
        BEAR_ARM = makeArmRenderer(new MP5FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor","geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor","textures/model/uniform/bear/bearstandard.png"),
                MP5ItemModel.fppAnimation()));
        USEC_ARM = makeArmRenderer(new MP5FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor","geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor","textures/model/uniform/usec/usecstandard.png"),
                MP5ItemModel.fppAnimation()));
    }

    public MP5ItemRenderer() { super(new MP5ItemModel()); }

    /**
     * GeckoLib bone rotations are in radians, so degree values are multiplied by this before
     * setRotX and similar setters.
     */
    private static final float TO_RAD = (float) Math.PI / 180f;

    /**
     * Non-null only while renderMfiHkMount is drawing the mount; setCustomAnimations then copies
     * the host model's pose instead of using its own fallback pose.
     */
    private static GeoModel<?> mfiHkMountPoseSource;

    private static final ResourceLocation MFI_HK_MOUNT_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/mfi_hk.png");

    /**
     * Shared renderer for the MFI HK mount; it uses the MP5 first-person animation file so its
     * bone names line up with the gun's.
     */
    private static final GeoItemRenderer<MFIHKMountItem> MFI_HK_MOUNT_RENDERER =
            new GeoItemRenderer<>(new GeoModel<MFIHKMountItem>() {
                @Override
                public ResourceLocation getModelResource(MFIHKMountItem ignored) {
                    return ResourceLocation.fromNamespaceAndPath("syvilor",
                            "geo/weapon/gun/mount/mfi_hk.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(MFIHKMountItem ignored) {
                    return MFI_HK_MOUNT_TEXTURE;
                }

                @Override
                public ResourceLocation getAnimationResource(MFIHKMountItem ignored) {
                    return MP5ItemModel.fppAnimation();
                }

                @Override
                public void setCustomAnimations(MFIHKMountItem ignored, long id,
                        AnimationState<MFIHKMountItem> state) {
                    // When drawn on a gun, the four bones that carry the weapon's pose are copied
                    // so the mount moves exactly with the gun.
                    if (mfiHkMountPoseSource != null) {
                        copyBonePose(mfiHkMountPoseSource, this, "Waist");
                        copyBonePose(mfiHkMountPoseSource, this, "Body");
                        copyBonePose(mfiHkMountPoseSource, this, "Right Arm");
                        copyBonePose(mfiHkMountPoseSource, this, "gun");
                        return;
                    }
                    // With no pose source, the gun bone gets a fixed compact pose for GUI or
                    // holster renders, and otherwise only a uniform 0.12 scale.
                    getBone("gun").ifPresent(bone -> {
                        if (MP5ItemModel.isGuiRender || MP5ItemModel.isHolsterRender) {
                            bone.setRotX(110 * TO_RAD);
                            bone.setRotY(0f);
                            bone.setRotZ(0f);
                            bone.setPosX(-6f);
                            bone.setPosY(12f);
                            bone.setPosZ(1f);
                            bone.setScaleX(0.09f);
                            bone.setScaleY(0.08f);
                            bone.setScaleZ(0.05f);
                            return;
                        }
                        bone.setScaleX(0.12f);
                        bone.setScaleY(0.12f);
                        bone.setScaleZ(0.12f);
                    });
                }
            });

    /**
     * Same pose-source scheme as mfiHkMountPoseSource, set only inside renderXps32.
     */
    private static GeoModel<?> xps32PoseSource;

    private static final ResourceLocation XPS32_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/xps32.png");

    public static final String XPS32_RETICLE_BONE = "mark";

    /**
     * Optic renderer built on GlowBoneItemRenderer and given the reticle bone name; with no pose
     * source it keeps its own animated pose.
     */
    private static final GeoItemRenderer<EOTechXPS32Item> XPS32_RENDERER =
            new GlowBoneItemRenderer<>(new GeoModel<EOTechXPS32Item>() {
                @Override
                public ResourceLocation getModelResource(EOTechXPS32Item ignored) {
                    return ResourceLocation.fromNamespaceAndPath("syvilor",
                            "geo/weapon/gun/scopes/xps3_2.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(EOTechXPS32Item ignored) {
                    return XPS32_TEXTURE;
                }

                @Override
                public ResourceLocation getAnimationResource(EOTechXPS32Item ignored) {
                    return MP5ItemModel.fppAnimation();
                }

                @Override
                public void setCustomAnimations(EOTechXPS32Item ignored, long id,
                        AnimationState<EOTechXPS32Item> state) {
                    if (xps32PoseSource == null) return;
                    copyBonePose(xps32PoseSource, this, "Waist");
                    copyBonePose(xps32PoseSource, this, "Body");
                    copyBonePose(xps32PoseSource, this, "Right Arm");
                    copyBonePose(xps32PoseSource, this, "gun");
                }
            }, XPS32_RETICLE_BONE);

    /**
     * The optic is found only through the mount: the mount stack's ModHost is asked for its
     * "scope" slot, and anything that is not an EOTechXPS32Item yields EMPTY, as does a missing
     * mount or host.
     */
    private static ItemStack getXps32Stack(ItemStack stack) {
        ItemStack mount = getMfiHkMountStack(stack);
        if (mount.isEmpty()) return ItemStack.EMPTY;
        ModHost host = ModHost.of(mount);
        if (host == null) return ItemStack.EMPTY;
        ItemStack optic = host.getInstalledModStack(mount, "scope");
        return optic.getItem() instanceof EOTechXPS32Item ? optic : ItemStack.EMPTY;
    }

    /**
     * The pose source is cleared right after rendering so a later standalone optic render does not
     * copy a stale gun pose.
     */
    private static void renderXps32(ItemStack stack, ItemDisplayContext ctx,
                                    PoseStack ps, MultiBufferSource buf, int light, int overlay,
                                    GeoModel<?> poseSource) {
        ItemStack optic = getXps32Stack(stack);
        if (optic.isEmpty()) return;
        xps32PoseSource = poseSource;
        XPS32_RENDERER.renderByItem(optic, ctx, ps, buf, light, overlay);
        xps32PoseSource = null;
    }

    /**
     * Delegates to MagazineVisualState to decide whether the X5 drum is the magazine currently
     * shown on this stack.
     */
    public static boolean hasX5Drum(ItemStack stack) {
        return MagazineVisualState.isShowing(stack, ModItems.X5_MAG_50.get());
    }

    /**
     * Part overlays are static and shared by every MP5 render, so any per-stack state on them must
     * be set before each render.
     */
    private static final WeaponPartOverlay<X5Mag50Item> X5_DRUM =
            new WeaponPartOverlay<>("geo/weapon/gun/magazine/x_5.geo.json",
                    "textures/model/x_5.png",
                    "animations/weapon/mp5.animation.json",
                    "mag");

    private static final WeaponPartOverlay<MP5WideTropicalHandguardItem> WT_HANDGUARD =
            new WeaponPartOverlay<>("geo/weapon/gun/handguard/mp5wt.geo.json",
                    "textures/model/mp5.png",
                    "animations/weapon/mp5.animation.json");

    private static final WeaponPartOverlay<MP5HX5HandguardItem> HX5_HANDGUARD =
            new WeaponPartOverlay<>("geo/weapon/gun/handguard/mp5hx5.geo.json",
                    "textures/model/mp5.png",
                    "animations/weapon/mp5.animation.json").withForegripTexture();

    /**
     * Returns the installed handguard only when the stack is an MP5 and its "handguard" slot holds
     * the WT or the HX5 handguard; every other case yields EMPTY.
     */
    public static net.minecraft.world.item.ItemStack installedHandguard(ItemStack stack) {
        if (!stack.is(ModItems.MP5.get())) return net.minecraft.world.item.ItemStack.EMPTY;
        if (stack.getItem() instanceof FirearmItem gun) {
            net.minecraft.world.item.ItemStack rail = gun.getInstalledModStack(stack, "handguard");
            if (rail.is(ModItems.MP5_WT_HANDGUARD.get()) || rail.is(ModItems.MP5_HX5_HANDGUARD.get())) {
                return rail;
            }
        }
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    /**
     * True when either supported handguard is installed, not only the WT one.
     */
    public static boolean hasWtHandguard(ItemStack stack) {
        return !installedHandguard(stack).isEmpty();
    }

    public static void renderWtHandguard(ItemStack stack, ItemDisplayContext ctx,
                                         PoseStack ps, MultiBufferSource buf, int light, int overlay,
                                         GeoModel<?> liveModel) {
        net.minecraft.world.item.ItemStack rail = installedHandguard(stack);
        if (rail.isEmpty()) return;
        // The HX5 part model is shared, so its foregrip bone visibility is reset on every call
        // from whether a KAC foregrip is fitted to this stack.
        if (rail.is(ModItems.MP5_HX5_HANDGUARD.get())) {
            HX5_HANDGUARD.getPartModel().getBone("kacvfg")
                    .ifPresent(bone -> bone.setHidden(!KACVerticalForegripItem.isFittedTo(stack)));
            HX5_HANDGUARD.render((MP5HX5HandguardItem) ModItems.MP5_HX5_HANDGUARD.get(),
                    ctx, ps, buf, light, overlay, liveModel);
            return;
        }
        WT_HANDGUARD.render((MP5WideTropicalHandguardItem) ModItems.MP5_WT_HANDGUARD.get(),
                ctx, ps, buf, light, overlay, liveModel);
    }

    /**
     * Does nothing unless hasX5Drum reports the drum is showing.
     */
    public static void renderX5Drum(ItemStack stack, ItemDisplayContext ctx,
                                    PoseStack ps, MultiBufferSource buf, int light, int overlay,
                                    GeoModel<?> liveModel) {
        if (!hasX5Drum(stack)) return;
        X5_DRUM.render((X5Mag50Item) ModItems.X5_MAG_50.get(),
                ctx, ps, buf, light, overlay, liveModel);
    }

    /**
     * mag hides the factory magazine body; M9x19MP5 hides when either the magazine body is hidden
     * or a drum is shown. Example: body visible but drum fitted gives mag shown and M9x19MP5
     * hidden.
     */
    public static void applyMagazineVisibility(GeoModel<?> model,
                                               boolean hideOemMagBody,
                                               boolean hideSharedDrumLoadMark) {
        model.getBone("mag").ifPresent(bone -> bone.setHidden(hideOemMagBody));
        model.getBone("M9x19MP5")
                .ifPresent(bone -> bone.setHidden(hideOemMagBody || hideSharedDrumLoadMark));
    }

    /**
     * Same lookup as installedHandguard but for the "mount" slot, accepting only the MFI HK mount.
     */
    private static net.minecraft.world.item.ItemStack getMfiHkMountStack(ItemStack stack) {
        if (!stack.is(ModItems.MP5.get())) return net.minecraft.world.item.ItemStack.EMPTY;
        if (stack.getItem() instanceof FirearmItem gun) {
            net.minecraft.world.item.ItemStack mount = gun.getInstalledModStack(stack, "mount");
            if (mount.is(ModItems.MFI_HK_MOUNT.get())) {
                return mount;
            }
        }
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    /**
     * The optic is drawn after the mount and with the same pose source, so it follows the same gun
     * pose; without a mount neither is drawn.
     */
    private static void renderMfiHkMount(ItemStack stack, ItemDisplayContext ctx,
                                         PoseStack ps, MultiBufferSource buf, int light, int overlay,
                                         GeoModel<?> poseSource) {
        net.minecraft.world.item.ItemStack mount = getMfiHkMountStack(stack);
        if (mount.isEmpty()) return;

        mfiHkMountPoseSource = poseSource;
        MFI_HK_MOUNT_RENDERER.renderByItem(mount, ctx, ps, buf, light, overlay);
        mfiHkMountPoseSource = null;

        renderXps32(stack, ctx, ps, buf, light, overlay, poseSource);
    }

    /**
     * Copies only rotation, position and scale; visibility and other bone state stay as they are.
     * If either model lacks the named bone, nothing changes.
     */
    private static void copyBonePose(GeoModel<?> fromModel,
                                     GeoModel<?> toModel,
                                     String name) {
        Optional<GeoBone> fromBone = fromModel.getBone(name);
        Optional<GeoBone> toBone = toModel.getBone(name);
        if (fromBone.isEmpty() || toBone.isEmpty()) return;

        GeoBone src = fromBone.get();
        GeoBone dst = toBone.get();

        dst.setRotX(src.getRotX());
        dst.setRotY(src.getRotY());
        dst.setRotZ(src.getRotZ());
        dst.setPosX(src.getPosX());
        dst.setPosY(src.getPosY());
        dst.setPosZ(src.getPosZ());
        dst.setScaleX(src.getScaleX());
        dst.setScaleY(src.getScaleY());
        dst.setScaleZ(src.getScaleZ());
    }

    // Icon renderer used for GUI and other non-held contexts

    private static final GeoItemRenderer<MP5IconAnimatable> ICON_RENDERER =
            new GeoItemRenderer<>(new MP5IconModel()) {
                // Like the arm renderer, it ignores the incoming stack and renders a lazily
                // created MP5_ICON_ANIM stack; magazine and part visibility are set on its model
                // by the caller.
                private net.minecraft.world.item.ItemStack iconStack;

                @Override
                public void renderByItem(net.minecraft.world.item.ItemStack stack,
                                         net.minecraft.world.item.ItemDisplayContext ctx,
                                         PoseStack ps, MultiBufferSource buf, int light, int overlay) {
                    if (iconStack == null)
                        iconStack = new net.minecraft.world.item.ItemStack(
                                ModItems.MP5_ICON_ANIM.get());
                    super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
                }
            };

    /**
     * Returns null while no character data is loaded, which makes the first-person path skip
     * drawing arms; every side other than BEAR gets the USEC arms.
     */
    private static GeoItemRenderer<MP5ArmAnimatable> getArmRenderer() {
        CharacterData ch = ClientPlayerData.getCharacter();
        if (ch == null) return null;
        ensureArmRenderers();
        return ch.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    @Override
    public void renderByItem(net.minecraft.world.item.ItemStack stack,
                             ItemDisplayContext ctx, PoseStack ps, MultiBufferSource buf,
                             int light, int overlay) {

        // Published so the model can read the stack being drawn.
        MP5ItemModel.currentStack = stack;

        ps.pushPose();

        // A null context is treated as NONE and falls into the default ground transform.
        switch (ctx == null ? ItemDisplayContext.NONE : ctx) {
            case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> {
                float pt = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);

                // Interpolating between the previous and current ADS value with the partial tick
                // keeps aiming smooth between ticks; 0 is hip fire, 1 full aim.
                float adsSmooth = Mth.lerp(pt, ClientFirearmHandler.adsSmoothPrev, ClientFirearmHandler.adsSmooth);

                // Scoped offsets are used only when an XPS32 sits on an MFI mount; any other setup
                // uses the iron-sight values.
                boolean adsScoped = !getXps32Stack(stack).isEmpty();

                float gX = adsScoped ? ADS_SCOPED_X : ADS_IRON_X;
                float gY = adsScoped ? ADS_SCOPED_Y : ADS_IRON_Y;
                float gZ = adsScoped ? ADS_SCOPED_Z : ADS_IRON_Z;
                float gRX = adsScoped ? ADS_SCOPED_PITCH : ADS_IRON_PITCH;
                float bX = adsScoped ? ADS_BASE_SCOPED_X : ADS_BASE_IRON_X;
                float bY = adsScoped ? ADS_BASE_SCOPED_Y : ADS_BASE_IRON_Y;

                // Example at adsSmooth 0.5 with iron sights: X = lerp(0.5, 0, -0.845) = -0.4225,
                // and the base X below = lerp(0.5, -0.6, 0.07) = -0.265.
                ps.translate(
                        Mth.lerp(adsSmooth, GUN_OFFSET_X, gX),
                        Mth.lerp(adsSmooth, GUN_OFFSET_Y, gY),
                        Mth.lerp(adsSmooth, GUN_OFFSET_Z, gZ)
                );

                ps.translate(
                        Mth.lerp(adsSmooth, -6f / 10f, bX),
                        Mth.lerp(adsSmooth, -24f / 10f, bY),
                        -0.5f / 10f
                );

                ps.mulPose(Axis.XP.rotationDegrees(Mth.lerp(adsSmooth, 0f, gRX)));
                ps.mulPose(Axis.YP.rotationDegrees(Mth.lerp(adsSmooth, -0f, 0f)));

                ps.scale(1f, 1f, 1f);

                // At adsSmooth 0.5 the sway multiplier is lerp(0.5, 1, 0.05) = 0.525; the weapon's
                // own swayScale then scales it further.
                float adsSwayMul = Mth.lerp(adsSmooth, 1f, ADS_SWAY_MULT);
                float breathMul  = Mth.lerp(adsSmooth, 1f, ADS_BREATH_MULT);

                int slot = getActiveSlotIndex();

                Minecraft _mc = Minecraft.getInstance();
                adsSwayMul *= ClientFirearmHandler.swayScale(stack);

                // All camera and movement driven motion needs the local player; without one only
                // wall retract, recoil and fall effects below apply.
                if (_mc.player != null) {
                    // updateSway advances the spring once per frame, so sway speed follows frame
                    // rate rather than tick rate.
                    updateSway(slot, _mc.player.getYRot(), _mc.player.getXRot());

                    ps.translate(
                            swayX[slot] * 0.003f * adsSwayMul,
                            swayY[slot] * 0.003f * adsSwayMul,
                            0
                    );

                    ps.mulPose(Axis.ZP.rotationDegrees(swayX[slot] * 0.4f * adsSwayMul));
                    ps.mulPose(Axis.YP.rotationDegrees(swayX[slot] * adsSwayMul));
                    ps.mulPose(Axis.XP.rotationDegrees(swayY[slot] * adsSwayMul));

                    // Movement is projected onto the player's facing: rawFwd is the dot product
                    // with the forward vector (-sin yaw, cos yaw), rawStrafe with the
                    // perpendicular (cos yaw, sin yaw).
                    float yawRad = (float) Math.toRadians(_mc.player.getYRot());
                    Vec3 mv = _mc.player.getDeltaMovement();
                    float rawStrafe = (float)(mv.x * Math.cos(yawRad) + mv.z * Math.sin(yawRad));
                    float rawFwd = (float)(-mv.x * Math.sin(yawRad) + mv.z * Math.cos(yawRad));

                    // Speed is scaled by 8 and clamped to -1..1, so 0.1 blocks per tick gives 0.8;
                    // the smoothing then moves 10 percent (forward 8 percent) toward that each
                    // frame.
                    strafeSmooth = Mth.lerp(STRAFE_SMOOTH, strafeSmooth, Mth.clamp(rawStrafe * 8f, -1f, 1f));
                    forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth, Mth.clamp(rawFwd * 8f, -1f, 1f));

                    ps.translate(strafeSmooth * STRAFE_TRANS * adsSwayMul, 0f, -forwardSmooth * FORWARD_TRANS * adsSwayMul);
                    ps.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth * STRAFE_TILT * adsSwayMul));
                    ps.mulPose(Axis.XP.rotationDegrees(forwardSmooth * FORWARD_TILT * adsSwayMul));

                    boolean sprintTarget = _mc.player.isSprinting();
                    sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth, sprintTarget ? 1f : 0f);

                    // Per-tick walk distance times 20, clamped to 0..1, is the bob intensity
                    // target; a delta of 0.03 gives 0.6.
                    float walkDelta = Math.abs(_mc.player.walkDist - _mc.player.walkDistO);
                    walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth, Mth.clamp(walkDelta * 20f, 0f, 1f));

                    // Blends the bob multiplier from 1 at no sprint to SPRINT_BOB_MULT at full
                    // sprint.
                    float sprintMulW = 1f + sprintSmooth * (SPRINT_BOB_MULT - 1f);

                    // The bob phase uses the interpolated walk distance so it advances smoothly
                    // between ticks; sideways bob runs at 1.5 times the vertical frequency.
                    float interpWalk = Mth.lerp(pt, _mc.player.walkDistO, _mc.player.walkDist);
                    float wp = interpWalk * WALK_FREQ;

                    float sy = (float) Math.sin(wp) * WALK_AMP_Y * walkSmooth * sprintMulW * adsSwayMul;
                    float sx = (float) Math.sin(wp * 1.5f) * WALK_AMP_X * walkSmooth * sprintMulW * adsSwayMul;

                    ps.translate(sx * 0.03f, sy * 0.01f, 0f);
                    ps.mulPose(Axis.ZP.rotationDegrees(sx));

                    float sprintBlend = sprintSmooth;

                    ps.translate(0f, sprintBlend * SPRINT_LOWER_Y, 0f);
                    ps.mulPose(Axis.XP.rotationDegrees(sprintBlend * SPRINT_TILT_X));
                    ps.mulPose(Axis.ZP.rotationDegrees(sprintBlend * SPRINT_TILT_Z));

                    float t = MP5ItemModel.animTick / 20f;

                    // Two breathing waves: a vertical one and a slower sideways one at 0.62 of the
                    // frequency, phase-shifted and at 30 percent amplitude.
                    float bXh = (float) Math.sin(t * BREATH_FREQ * ((float) Math.PI * 2f)) * BREATH_AMP * breathMul;
                    float bZh = (float) Math.sin(t * BREATH_FREQ * ((float) Math.PI * 2f) * 0.62f + 1.1f) * BREATH_AMP * 0.3f * breathMul;

                    ps.translate(bZh * 0.008f, bXh * 0.008f, 0f);
                    ps.mulPose(Axis.XP.rotationDegrees(bXh));
                    ps.mulPose(Axis.ZP.rotationDegrees(bZh));

                    float leanRenderPt = LeanClientData.getRenderSmooth(pt);

                    // Lean shifts and rolls the gun against the lean direction, skipped when the
                    // lean is effectively zero.
                    if (Math.abs(leanRenderPt) > 0.001f) {
                        ps.translate(-leanRenderPt * 0.05f, leanRenderPt * 0.012f, 0f);
                        ps.mulPose(Axis.ZP.rotationDegrees(-leanRenderPt * 1.5f));
                    }
                }

                // Wall retract is interpolated like ADS; at 1 the gun drops, pulls back and
                // pitches 90 degrees.
                float wallPt = Mth.lerp(pt, ClientFirearmHandler.wallRetractPrev, ClientFirearmHandler.wallRetract);

                if (wallPt > 0.001f) {
                    ps.translate(0f, -wallPt * 0.08f, wallPt * 0.35f);
                    ps.mulPose(Axis.XP.rotationDegrees(-wallPt * 90f));
                }

                float recH  = ClientFirearmHandler.modelHKick;
                float recV  = ClientFirearmHandler.modelVPitch;

                // Recoil is skipped below 0.1 on both axes; only its push-back translation is
                // reduced by the aim multiplier, the rotations are not.
                if (Math.abs(recH) > 0.1f || Math.abs(recV) > 0.1f) {
                    ps.translate(0f,0f, recV * 0.1f * adsSwayMul);
                    ps.mulPose(Axis.YP.rotationDegrees(recH * 1.0f));
                    ps.mulPose(Axis.XP.rotationDegrees(recV * 2.0f));
                }

                float jls = ClientFirearmHandler.jumpLandSway;
                if (Math.abs(jls) > 0.001f) {
                    ps.translate(0f, jls * 0.008f, jls * 0.004f);
                    ps.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
                }

                float roll = ClientFirearmHandler.landingRoll;
                if (Math.abs(roll) > 0.001f) {
                    ps.mulPose(Axis.ZP.rotationDegrees(roll * 0.6f));
                }

                float fs = ClientFirearmHandler.fallSway;

                if (Math.abs(fs) > 0.001f) {
                    // The fall sway clock combines ClientAnimClock.tick with the partial tick;
                    // each axis uses a different frequency and phase so the shake does not move in
                    // lockstep.
                    double fst = (ClientAnimClock.tick + pt) * 0.08;
                    ps.translate(
                            (float)Math.sin(fst * 2.3 + 0.7) * fs * 0.03f,
                            (float)Math.sin(fst * 1.9 + 1.1) * fs * 0.02f,
                            (float)Math.sin(fst * 3.1 + 2.3) * fs * 0.015f);
                    ps.mulPose(Axis.ZP.rotationDegrees((float)Math.sin(fst * 2.5) * fs * 0.15f));
                }

                // The inner pose scopes the consumable scale to the gun and its attachments, so
                // the arm drawn after popPose is unaffected.
                ps.pushPose();

                ps.translate(-0f, 0f, 0f);
                FirearmRenderVisibility.applyConsumableScale(ps);

                // Set only while the gun and attachments draw, which limits muzzle capture in
                // renderCubesOfBone to first-person renders.
                MP5ItemModel.isFppRender = true;

                super.renderByItem(stack, ctx, ps, buf, light, overlay);
                // Attachments render after the gun so the live model's bones already hold this
                // frame's pose when the attachments copy or follow it.
                renderMfiHkMount(stack, ctx, ps, buf, light, overlay, getGeoModel());
                renderX5Drum(stack, ctx, ps, buf, light, overlay, getGeoModel());
                renderWtHandguard(stack, ctx, ps, buf, light, overlay, getGeoModel());

                MP5ItemModel.isFppRender = false;

                ps.popPose();

                GeoItemRenderer<MP5ArmAnimatable> armRen = getArmRenderer();
                if (armRen != null) {
                    ps.pushPose();
                    armRen.renderByItem(stack, ctx, ps, buf, light, overlay);
                    ps.popPose();
                }

                // First person returns here and skips the shared tail below, including the
                // magazine visibility updates.
                ps.popPose();
                return;
            }
            // Arrow-form cases do not fall through, so each context gets only its own transform
            // before the shared tail.
            case GUI -> {
                MP5ItemModel.isGuiRender = true;
                ps.translate(0.8f, -1.3f, 0f);
                ps.mulPose(Axis.ZP.rotationDegrees(-92f));
                ps.mulPose(Axis.XP.rotationDegrees(-90f));
                ps.mulPose(Axis.ZP.rotationDegrees(90f));
                ps.scale(0.9f, 0.9f, 0.9f);
            }
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> {
                MP5ItemModel.isHeldRender = true;
                ps.translate(0.6f, 0.7f, 0.9f);
                ps.mulPose(Axis.YP.rotationDegrees(0f));
                ps.mulPose(Axis.XP.rotationDegrees(90f));
                ps.mulPose(Axis.ZP.rotationDegrees(-90f));
                ps.scale(1f, 1f, 1f);
            }

            default -> {
                MP5ItemModel.isGuiRender = true;
                ps.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
                ps.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
                ps.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
                ps.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
                ps.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            }
        }

        // Everything except the two third-person hands uses the icon model, including GUI, ground,
        // fixed frames and a null context.
        boolean isIconCtx = ctx == ItemDisplayContext.GUI
                || (ctx != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                && ctx != ItemDisplayContext.THIRD_PERSON_LEFT_HAND);

        // Visibility is set on whichever model will be drawn: no loaded magazine hides the factory
        // magazine, MP5WT is always hidden because handguards are drawn as separate overlays, and
        // no_empty hides once the magazine is empty.
        if (stack.getItem() instanceof FirearmItem gun) {
            boolean empty = !gun.hasMagazineLoaded(stack);
            GeoModel<?> mdl = isIconCtx ? ICON_RENDERER.getGeoModel() : getGeoModel();
            applyMagazineVisibility(mdl, empty, hasX5Drum(stack));
            mdl.getBone("MP5WT").ifPresent(bone -> bone.setHidden(true));
            boolean lastRound = gun.isMagazineEmpty(stack);
            mdl.getBone("no_empty").ifPresent(bone -> bone.setHidden(lastRound));
        }

        if (isIconCtx) {
            ICON_RENDERER.renderByItem(stack, ctx, ps, buf, light, overlay);
        } else {
            super.renderByItem(stack, ctx, ps, buf, light, overlay);
        }

        // Attachments take their pose from the same model that was just drawn, so they line up
        // with the icon in GUI contexts.
        renderMfiHkMount(stack, ctx, ps, buf, light, overlay,
                isIconCtx ? ICON_RENDERER.getGeoModel() : getGeoModel());
        renderX5Drum(stack, ctx, ps, buf, light, overlay,
                isIconCtx ? ICON_RENDERER.getGeoModel() : getGeoModel());
        renderWtHandguard(stack, ctx, ps, buf, light, overlay,
                isIconCtx ? ICON_RENDERER.getGeoModel() : getGeoModel());

        // Clearing the flags stops later renders, such as the mount fallback pose, from seeing a
        // stale context.
        MP5ItemModel.isGuiRender = false;
        MP5ItemModel.isHeldRender = false;
        MP5ItemModel.currentStack = null;

        ps.popPose();
    }

    /**
     * Written from the render thread and read elsewhere; volatile makes each new reference visible
     * to other threads.
     */
    public static volatile net.minecraft.world.phys.Vec3 lastMuzzlePos  = null;
    public static volatile net.minecraft.world.phys.Vec3 lastMuzzleDir  = null;

    /**
     * -1 means no muzzle position has been captured yet.
     */
    public static volatile long lastMuzzleTick = -1;

    @Override
    public void renderCubesOfBone(PoseStack ps, GeoBone bone, VertexConsumer buf,
                                  int light, int overlay, int colour) {
        super.renderCubesOfBone(ps, bone, buf, light, overlay, colour);

        // Only the visible centerbullet bone during a first-person render is used as the muzzle
        // reference.
        if ("centerbullet".equals(bone.getName())
                && MP5ItemModel.isFppRender
                && !bone.isHidden()) {
            Minecraft mc = Minecraft.getInstance();

            if (mc.gameRenderer == null || mc.level == null) return;

            org.joml.Matrix4f matrix = ps.last().pose();

            net.minecraft.client.Camera cam = mc.gameRenderer.getMainCamera();

            // The matrix translation is the bone origin in camera-relative view space; rotating it
            // by the camera rotation and adding the camera position gives a world position.
            org.joml.Vector3f pos = new org.joml.Vector3f(matrix.m30(), matrix.m31(), matrix.m32());
            cam.rotation().transform(pos);

            // The model's -Z axis is taken as the barrel direction; transformDirection ignores
            // translation, and a near-zero result leaves the previous direction in place.
            org.joml.Vector3f dir = new org.joml.Vector3f(0f, 0f, -1f);
            matrix.transformDirection(dir);

            if (dir.lengthSquared() > 1e-6f) {
                dir.normalize();
                cam.rotation().transform(dir);
                lastMuzzleDir = new net.minecraft.world.phys.Vec3(dir.x(), dir.y(), dir.z()).normalize();
            }

            lastMuzzlePos  = new net.minecraft.world.phys.Vec3(
                    cam.getPosition().x + pos.x, cam.getPosition().y + pos.y, cam.getPosition().z + pos.z);
            lastMuzzleTick = ClientAnimClock.tick;
        }
    }

    /**
     * Clears every spring, target and smoothing value and marks both slots unseeded, so the next
     * updateSway call only records the camera angles.
     */
    public static void resetSway() {
        for (int i = 0; i < 2; i++) {
            targetX[i] = targetY[i] = velX[i] = velY[i] = swayX[i] = swayY[i] = 0f;
            lastYaw[i] = lastPitch[i] = Float.NaN;
        }

        sprintSmooth = forwardSmooth = strafeSmooth = walkSmooth = 0f;
    }

    /**
     * Starts the draw with a fixed offset of 3 and -20; the first frame after reset only seeds
     * angles, so -20 is shown once, and from the next update the clamp keeps sway within ±10 while
     * the spring returns it toward the target.
     */
    public static void onDraw() {
        resetSway();

        for (int i = 0; i < 2; i++) {
            swayX[i] = 3f; swayY[i] = -20f;
        }
    }

    /**
     * Slot 1 is used only when the active weapon slot is ON_BACK; no character or any other slot
     * uses 0.
     */
    private static int getActiveSlotIndex() {
        CharacterData ch = ClientPlayerData.getCharacter();
        if (ch == null) return 0;
        return ch.getActiveWeaponSlot() == EquipmentSlotType.ON_BACK ? 1 : 0;
    }

    /**
     * A damped spring: the target follows the negated camera delta and decays by 10 percent per
     * call, velocity gains stiffness times the gap and loses half of itself, and sway integrates
     * velocity.
     */
    private static void updateSway(int slot, float yaw, float pitch) {
        if (Float.isNaN(lastYaw[slot])) { lastYaw[slot] = yaw; lastPitch[slot] = pitch; return; }

        // wrapDegrees keeps yaw deltas in -180..180, so turning from 179 to -179 counts as 2
        // degrees, not -358.
        float dY = Mth.wrapDegrees(yaw - lastYaw[slot]), dP = pitch - lastPitch[slot];

        lastYaw[slot] = yaw; lastPitch[slot] = pitch;

        // Example: from rest, a 10 degree yaw turn gives targetX = -1.5, velX = -0.12 × (0 + 1.5)
        // = -0.18 and swayX = -0.18.
        targetX[slot] = Mth.clamp(targetX[slot] * TARGET_DECAY - dY * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY[slot] = Mth.clamp(targetY[slot] * TARGET_DECAY - dP * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);

        velX[slot] += -STIFFNESS * (swayX[slot] - targetX[slot]) - DAMPING * velX[slot];
        velY[slot] += -STIFFNESS * (swayY[slot] - targetY[slot]) - DAMPING * velY[slot];

        swayX[slot] = Mth.clamp(swayX[slot] + velX[slot], -MAX_SWAY, MAX_SWAY);
        swayY[slot] = Mth.clamp(swayY[slot] + velY[slot], -MAX_SWAY, MAX_SWAY);
    }

    /**
     * GUI renders are forwarded with a partial tick of 0, so icon rendering does not depend on
     * frame timing.
     */
    @Override
    protected void renderInGui(ItemDisplayContext t, PoseStack ps, MultiBufferSource buf,
                               int light, int overlay, float pt) {
        super.renderInGui(t, ps, buf, light, overlay, 0f);
    }
}
