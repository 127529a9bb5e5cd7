/*
 * Draws every AKM-family gun item through GeckoLib. It picks a different path for each display
 * context. Outside first person, it poses the stack for the GUI, for the ground and other world
 * contexts, or for a third-person hand, then toggles magazine, gas tube and ammo bones on the
 * model that will draw. The gun body comes from a per-variant icon renderer or from the live
 * model, and part overlays follow on that same model. In first person, it stacks an aim blend,
 * spring-driven look sway, velocity lean, walk bob, breathing, lean, wall retract, recoil, landing
 * and fall offsets, then draws the gun, its overlays and the arms for the character's side. Static
 * flags on AKMItemModel, the per-slot sway state and the captured muzzle position are shared
 * across calls and set and cleared around each draw.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.ClientFirearmHandler;
import syvilor.client.LeanClientData;
import syvilor.client.model.weapon.akm.AKMArmAnimatable;
import syvilor.client.model.weapon.akm.AKMFppArmModel;
import syvilor.client.model.weapon.akm.AKMIconAnimatable;
import syvilor.client.model.weapon.akm.AKMIconModel;
import syvilor.client.model.weapon.akm.AKMItemModel;
import syvilor.client.model.weapon.akm.AKMSIconAnimatable;
import syvilor.client.model.weapon.akm.AKMSIconModel;
import syvilor.client.model.weapon.akm.Saiga12KIconAnimatable;
import syvilor.client.model.weapon.akm.Saiga12KIconModel;
import syvilor.client.model.weapon.akm.Saiga9IconAnimatable;
import syvilor.client.model.weapon.akm.Saiga9IconModel;
import syvilor.client.model.weapon.akm.VityazIconAnimatable;
import syvilor.client.model.weapon.akm.VityazIconModel;
import syvilor.client.renderer.weaponmod.GasTubeOverlay;
import syvilor.client.renderer.weaponmod.MuzzleBrakeOverlay;
import syvilor.client.renderer.weaponmod.PBS1SuppressorOverlay;
import syvilor.client.renderer.weaponmod.RearSightOverlay;
import syvilor.client.renderer.weaponmod.WeaponPartOverlay;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.MolotMag75Item;
import syvilor.items.weaponmod.AK100HandguardItem;
import syvilor.items.weaponmod.AK74MPolymerHandguardItem;
import syvilor.items.weaponmod.AK74WoodenHandguardItem;
import syvilor.items.weaponmod.AKMWoodenHandguardItem;
import syvilor.items.weaponmod.B10MB19HandguardItem;
import syvilor.items.weaponmod.B30HandguardItem;
import syvilor.items.weaponmod.CAFWoodenForegripItem;
import syvilor.items.weaponmod.EOTechXPS32Item;
import syvilor.items.weaponmod.MOEAKMHandguardItem;
import syvilor.items.weaponmod.MTU002SHandguardItem;
import syvilor.items.weaponmod.SOK12PolymerHandguardItem;
import syvilor.items.weaponmod.TroyFullLengthRailItem;
import syvilor.items.weaponmod.VPO136HandguardItem;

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

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renderer for the live gun model. It is used for third-person hands and first person; every other
 * context hands the body off to a static icon renderer.
 */
public class AKMItemRenderer extends GeoItemRenderer<AKMItem> {
    public AKMItemRenderer() { super(new AKMItemModel()); }

    /**
     * Bones named "6l23" are redrawn with the AK-103 magazine texture by swapping both the render
     * type and the matching buffer. Any other bone keeps the render type and buffer passed in.
     */
    @Override
    public void renderRecursively(PoseStack poseStack, AKMItem animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        RenderType ak103Type = ak103MagazineType(bone);
        if (ak103Type != null) {
            renderType = ak103Type;
            buffer = bufferSource.getBuffer(ak103Type);
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
    }

    // First-person arm renderers, one per character side; created lazily.
    private static GeoItemRenderer<AKMArmAnimatable> BEAR_ARM;
    private static GeoItemRenderer<AKMArmAnimatable> USEC_ARM;

    /**
     * Builds an arm renderer that ignores the stack it is given and always draws its own stack of
     * AKM_ARM_ANIM. The arm model therefore animates from that item rather than from the held gun.
     */
    private static GeoItemRenderer<AKMArmAnimatable> makeArmRenderer(AKMFppArmModel model) {
        return new GeoItemRenderer<AKMArmAnimatable>(model) {
            private net.minecraft.world.item.ItemStack armStack;
            @Override
            public void renderByItem(net.minecraft.world.item.ItemStack stack,
                                     net.minecraft.world.item.ItemDisplayContext ctx,
                                     com.mojang.blaze3d.vertex.PoseStack ps,
                                     net.minecraft.client.renderer.MultiBufferSource buf,
                                     int light, int overlay) {
                // The arm stack is built on the first draw, so ModItems.AKM_ARM_ANIM is first
                // looked up when an arm is actually rendered.
                if (armStack == null) {
                    armStack = new net.minecraft.world.item.ItemStack(
                            syvilor.items.ModItems.AKM_ARM_ANIM.get());
                }
                super.renderByItem(armStack, ctx, ps, buf, light, overlay);
            }
        };
    }

    /**
     * Only BEAR_ARM is checked because both renderers are assigned together here. Both arm models
     * share the AKM animation file; they differ only in mesh and uniform texture.
     */
    private static void ensureArmRenderers() {
        if (BEAR_ARM != null) return;
        BEAR_ARM = makeArmRenderer(new AKMFppArmModel(
                ResourceLocation.fromNamespaceAndPath(
                        "syvilor",
                        "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath(
                        "syvilor",
                        "textures/model/uniform/bear/bearstandard.png"),
                ResourceLocation.fromNamespaceAndPath(
                        "syvilor",
                        "animations/weapon/akm.animation.json")
        ));
        USEC_ARM  = makeArmRenderer(new AKMFppArmModel(
                ResourceLocation.fromNamespaceAndPath(
                        "syvilor",
                        "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath(
                        "syvilor",
                        "textures/model/uniform/usec/usecstandard.png"),
                ResourceLocation.fromNamespaceAndPath(
                        "syvilor",
                        "animations/weapon/akm.animation.json")
        ));
    }

    /**
     * Icon renderer for the default AKM. Like the arm renderers, it draws its own lazily created
     * AKM_ICON_ANIM stack instead of the gun stack.
     */
    private static final GeoItemRenderer<AKMIconAnimatable> AKM_ICON_RENDERER =
            new GeoItemRenderer<AKMIconAnimatable>(new AKMIconModel()) {
        private net.minecraft.world.item.ItemStack iconStack;
        @Override
        public void renderByItem(net.minecraft.world.item.ItemStack stack,
                                 net.minecraft.world.item.ItemDisplayContext ctx,
                                 com.mojang.blaze3d.vertex.PoseStack ps,
                                 net.minecraft.client.renderer.MultiBufferSource buf,
                                 int light, int overlay) {
            if (iconStack == null) {
                iconStack = new net.minecraft.world.item.ItemStack(
                        syvilor.items.ModItems.AKM_ICON_ANIM.get());
            }
            super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
        }

        // Applies the same "6l23" texture swap as the live renderer. Among the icon renderers in
        // this class, only this one overrides renderRecursively.
        @Override
        public void renderRecursively(PoseStack poseStack, AKMIconAnimatable animatable, GeoBone bone,
                                      RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                      boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
            RenderType ak103Type = AKMItemRenderer.ak103MagazineType(bone);
            if (ak103Type != null) {
                renderType = ak103Type;
                buffer = bufferSource.getBuffer(ak103Type);
            }
            super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }
    };

    /**
     * Icon renderer for the Saiga-9. It substitutes a SAIGA9_ICON_ANIM stack for the incoming one.
     */
    private static final GeoItemRenderer<Saiga9IconAnimatable> SAIGA9_ICON_RENDERER =
            new GeoItemRenderer<Saiga9IconAnimatable>(new Saiga9IconModel()) {
        private net.minecraft.world.item.ItemStack iconStack;
        @Override
        public void renderByItem(net.minecraft.world.item.ItemStack stack,
                                 net.minecraft.world.item.ItemDisplayContext ctx,
                                 com.mojang.blaze3d.vertex.PoseStack ps,
                                 net.minecraft.client.renderer.MultiBufferSource buf,
                                 int light, int overlay) {
            if (iconStack == null) {
                iconStack = new net.minecraft.world.item.ItemStack(
                        syvilor.items.ModItems.SAIGA9_ICON_ANIM.get());
            }
            super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
        }
    };
    /**
     * Icon renderer for the Saiga-12K. It substitutes a SAIGA12K_ICON_ANIM stack for the incoming
     * one.
     */
    private static final GeoItemRenderer<Saiga12KIconAnimatable> SAIGA12K_ICON_RENDERER =
            new GeoItemRenderer<Saiga12KIconAnimatable>(new Saiga12KIconModel()) {
        private net.minecraft.world.item.ItemStack iconStack;
        @Override
        public void renderByItem(net.minecraft.world.item.ItemStack stack,
                                 net.minecraft.world.item.ItemDisplayContext ctx,
                                 com.mojang.blaze3d.vertex.PoseStack ps,
                                 net.minecraft.client.renderer.MultiBufferSource buf,
                                 int light, int overlay) {
            if (iconStack == null) {
                iconStack = new net.minecraft.world.item.ItemStack(
                        syvilor.items.ModItems.SAIGA12K_ICON_ANIM.get());
            }
            super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
        }
    };

    /**
     * Icon renderer for the AKMS. It substitutes an AKMS_ICON_ANIM stack for the incoming one.
     */
    private static final GeoItemRenderer<AKMSIconAnimatable> AKMS_ICON_RENDERER =
            new GeoItemRenderer<AKMSIconAnimatable>(new AKMSIconModel()) {
        private net.minecraft.world.item.ItemStack iconStack;
        @Override
        public void renderByItem(net.minecraft.world.item.ItemStack stack,
                                 net.minecraft.world.item.ItemDisplayContext ctx,
                                 com.mojang.blaze3d.vertex.PoseStack ps,
                                 net.minecraft.client.renderer.MultiBufferSource buf,
                                 int light, int overlay) {
            if (iconStack == null) {
                iconStack = new net.minecraft.world.item.ItemStack(
                        syvilor.items.ModItems.AKMS_ICON_ANIM.get());
            }
            super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
        }
    };

    /**
     * Icon renderer for the Vityaz. It substitutes a VITYAZ_ICON_ANIM stack for the incoming one.
     */
    private static final GeoItemRenderer<VityazIconAnimatable> VITYAZ_ICON_RENDERER =
            new GeoItemRenderer<VityazIconAnimatable>(new VityazIconModel()) {
        private net.minecraft.world.item.ItemStack iconStack;
        @Override
        public void renderByItem(net.minecraft.world.item.ItemStack stack,
                                 net.minecraft.world.item.ItemDisplayContext ctx,
                                 com.mojang.blaze3d.vertex.PoseStack ps,
                                 net.minecraft.client.renderer.MultiBufferSource buf,
                                 int light, int overlay) {
            if (iconStack == null) {
                iconStack = new net.minecraft.world.item.ItemStack(
                        syvilor.items.ModItems.VITYAZ_ICON_ANIM.get());
            }
            super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
        }
    };

    private static final ResourceLocation AK103_MAG_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "textures/model/6l23.png");

    /**
     * Package-visible so the anonymous icon renderer can share the check. It returns null for any
     * bone not named "6l23", and callers then keep their own render type.
     */
    static RenderType ak103MagazineType(GeoBone bone) {
        return "6l23".equals(bone.getName()) ? RenderType.entityCutoutNoCull(AK103_MAG_TEXTURE) : null;
    }

    // Molot drum magazine, drawn on the "mag" bone.
    private static final WeaponPartOverlay<MolotMag75Item> MOLOT_DRUM = new WeaponPartOverlay<>(
            "geo/weapon/gun/magazine/molot75.geo.json",
            "textures/model/molot75.png",
            "animations/weapon/akm.animation.json",
            "mag");

    /**
     * Default AKM wooden handguard. It is also the fallback when no earlier branch in
     * renderWoodHandguard matches.
     */
    private static final WeaponPartOverlay<AKMWoodenHandguardItem> WOOD_HANDGUARD = new WeaponPartOverlay<>(
            "geo/weapon/gun/handguard/akm_wood.geo.json",
            "textures/model/akm_wood.png",
            "animations/weapon/akm.animation.json").withPerFramePose();

    private static final WeaponPartOverlay<AK74WoodenHandguardItem> AK74_WOOD_HANDGUARD =
            new WeaponPartOverlay<>(
                    "geo/weapon/gun/handguard/ak74_wood.geo.json",
                    "textures/model/ak74_wood.png",
                    "animations/weapon/akm.animation.json").withPerFramePose();

    // VPO-136 reuses the AKM wooden handguard mesh with its own texture.
    private static final WeaponPartOverlay<VPO136HandguardItem> VPO136_HANDGUARD_OVERLAY =
            new WeaponPartOverlay<>(
                    "geo/weapon/gun/handguard/akm_wood.geo.json",
                    "textures/model/ak74_wood_plum.png",
                    "animations/weapon/akm.animation.json").withPerFramePose();

    private static final WeaponPartOverlay<AK74MPolymerHandguardItem> AK74M_POLYMER_HANDGUARD =
            new WeaponPartOverlay<>(
                    "geo/weapon/gun/handguard/ak74m_polymer.geo.json",
                    "textures/model/ak74m_polymer.png",
                    "animations/weapon/akm.animation.json").withPerFramePose();

    /**
     * The MTU-002S handguard carries a "kacvfg" bone. renderWoodHandguard shows or hides it each
     * draw.
     */
    private static final WeaponPartOverlay<MTU002SHandguardItem> MTU002S_HANDGUARD = new WeaponPartOverlay<>(
            "geo/weapon/gun/handguard/mtu002s.geo.json",
            "textures/model/mtu002s.png",
            "animations/weapon/akm.animation.json").withPerFramePose().withForegripTexture();

    /**
     * XPS3-2 mesh fitted to the MTU-002S mount. The "mark" bone is handed to withGlowingBone.
     */
    private static final WeaponPartOverlay<EOTechXPS32Item> MTU002S_XPS32 =
            WeaponPartOverlay.withGlowingBone(
                    "geo/weapon/gun/scopes/xps3_2_saiga12k_mtu002.geo.json",
                    "textures/model/xps32.png",
                    "animations/weapon/akm.animation.json",
                    "mark").withPerFramePose();

    /**
     * The SOK-12 polymer handguard uses the Saiga-12 texture.
     */
    private static final WeaponPartOverlay<SOK12PolymerHandguardItem> SOK12_HANDGUARD = new WeaponPartOverlay<>(
            "geo/weapon/gun/handguard/sok_12_polymer_hg.geo.json",
            "textures/model/saiga12.png",
            "animations/weapon/akm.animation.json").withPerFramePose();

    /**
     * AK-100, B-10M/B-19 and B-30 handguards share the AK-74M polymer texture. Each also has a
     * "kacvfg" bone toggled per draw.
     */
    private static final WeaponPartOverlay<AK100HandguardItem> AK100_HANDGUARD = new WeaponPartOverlay<>(
            "geo/weapon/gun/handguard/ak100.geo.json",
            "textures/model/ak74m_polymer.png",
            "animations/weapon/akm.animation.json").withPerFramePose().withForegripTexture();

    private static final WeaponPartOverlay<B10MB19HandguardItem> B10M_B19_HANDGUARD = new WeaponPartOverlay<>(
            "geo/weapon/gun/handguard/b10m_b19.geo.json",
            "textures/model/ak74m_polymer.png",
            "animations/weapon/akm.animation.json").withPerFramePose().withForegripTexture();

    private static final WeaponPartOverlay<B30HandguardItem> B30_HANDGUARD = new WeaponPartOverlay<>(
            "geo/weapon/gun/handguard/b30.geo.json",
            "textures/model/ak74m_polymer.png",
            "animations/weapon/akm.animation.json").withPerFramePose().withForegripTexture();

    /**
     * Troy rail mesh, loaded from the gas_block geometry folder, also textured with the polymer
     * sheet.
     */
    private static final WeaponPartOverlay<TroyFullLengthRailItem> TROY_FULL_LENGTH_RAIL = new WeaponPartOverlay<>(
            "geo/weapon/gun/gas_block/troy_combo.geo.json",
            "textures/model/ak74m_polymer.png",
            "animations/weapon/akm.animation.json").withPerFramePose();

    /**
     * XPS3-2 mesh for the B-19 mount. It is drawn for both B-10M/B-19 and B-30 handguards.
     */
    private static final WeaponPartOverlay<EOTechXPS32Item> B19_XPS32 =
            WeaponPartOverlay.withGlowingBone(
                    "geo/weapon/gun/scopes/xps3_2_ak_hg.geo.json",
                    "textures/model/xps32.png",
                    "animations/weapon/akm.animation.json",
                    "mark").withPerFramePose();

    /**
     * XPS3-2 mesh for the Troy rail. It is selected by the Troy branch even though the sight is
     * read through B10MB19HandguardItem.
     */
    private static final WeaponPartOverlay<EOTechXPS32Item> TROY_XPS32 =
            WeaponPartOverlay.withGlowingBone(
                    "geo/weapon/gun/scopes/xps3_2_ak_troy_hg.geo.json",
                    "textures/model/xps32.png",
                    "animations/weapon/akm.animation.json",
                    "mark").withPerFramePose();

    // MOE handguards share one mesh; overlays are cached per texture variant.
    private static final java.util.Map<String, WeaponPartOverlay<MOEAKMHandguardItem>> MOE_HANDGUARDS =
            new java.util.HashMap<>();

    /**
     * Creates one overlay per texture name on first use and reuses it afterwards. A texture name x
     * resolves to textures/model/x.png on the shared MOE mesh.
     */
    private static WeaponPartOverlay<MOEAKMHandguardItem> moeOverlay(String texture) {
        return MOE_HANDGUARDS.computeIfAbsent(texture, tex -> new WeaponPartOverlay<>(
                "geo/weapon/gun/handguard/moe_akm.geo.json",
                "textures/model/" + tex + ".png",
                "animations/weapon/akm.animation.json").withPerFramePose());
    }

    private static final WeaponPartOverlay<CAFWoodenForegripItem> CAF_FOREGRIP = new WeaponPartOverlay<>(
            "geo/weapon/gun/handguard/caf_wooden.geo.json",
            "textures/model/caf_wood.png",
            "animations/weapon/akm.animation.json").withPerFramePose();

    /**
     * Returns the installed handguard only when it is one of the listed items or any MOE
     * handguard, and EMPTY otherwise. A non-firearm stack or an empty mount also yields EMPTY,
     * because every is() test fails. A handguard added to renderWoodHandguard must also be listed
     * here, or it is filtered out before dispatch.
     */
    private static net.minecraft.world.item.ItemStack installedWoodHandguard(net.minecraft.world.item.ItemStack gun) {
        if (!(gun.getItem() instanceof syvilor.items.firearm.FirearmItem)) return net.minecraft.world.item.ItemStack.EMPTY;
        net.minecraft.world.item.ItemStack handguard =
                syvilor.items.firearm.FirearmItem.installedHandguard(gun);
        // The ternary yields EMPTY only when every negated test holds, meaning the handguard
        // matched none of the supported items.
        return !handguard.is(syvilor.items.ModItems.SOK_12_POLYMER_HANDGUARD.get())
                && !handguard.is(syvilor.items.ModItems.MTU002S_HANDGUARD.get())
                && !handguard.is(syvilor.items.ModItems.AKM_WOODEN_HANDGUARD.get())
                && !handguard.is(syvilor.items.ModItems.AK74_WOODEN_HANDGUARD.get())
                && !handguard.is(syvilor.items.ModItems.VPO136_HANDGUARD.get())
                && !handguard.is(syvilor.items.ModItems.AK74M_POLYMER_HANDGUARD.get())
                && !handguard.is(syvilor.items.ModItems.CAF_WOODEN_FOREGRIP.get())
                && !handguard.is(syvilor.items.ModItems.AK100_HANDGUARD.get())
                && !handguard.is(syvilor.items.ModItems.B10M_B19_HANDGUARD.get())
                && !handguard.is(syvilor.items.ModItems.B30_HANDGUARD.get())
                && !handguard.is(syvilor.items.ModItems.TROY_FULL_LENGTH_RAIL.get())
                && !(handguard.getItem() instanceof syvilor.items.weaponmod.MOEAKMHandguardItem)
                ? net.minecraft.world.item.ItemStack.EMPTY
                : handguard;
    }

    /**
     * Draws the installed handguard overlay on the given weapon model, plus any sight that mount
     * carries. The branch order matters only for the final else. Because of the filter above, that
     * else can only receive the AKM wooden handguard.
     */
    public static void renderWoodHandguard(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.ItemDisplayContext context,
                                           PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                           int packedOverlay, GeoModel<?> weaponModel) {
        var handguard = installedWoodHandguard(stack);
        if (handguard.isEmpty()) return;
        if (handguard.is(syvilor.items.ModItems.SOK_12_POLYMER_HANDGUARD.get())) {
            SOK12_HANDGUARD.render(handguard, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        } else if (handguard.is(syvilor.items.ModItems.MTU002S_HANDGUARD.get())) {
            // The overlay is one static instance shared by all guns, so the foregrip bone is set
            // before every render. Otherwise the previous gun's foregrip visibility would carry
            // over.
            MTU002S_HANDGUARD.getPartModel().getBone("kacvfg")
                    .ifPresent(bone -> bone.setHidden(!syvilor.items.weaponmod.KACVerticalForegripItem.isFittedTo(stack)));
            MTU002S_HANDGUARD.render(handguard, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
            // The MTU-002S reads its sight through its own item class and draws the MTU-specific
            // sight mesh.
            var mtuSight = syvilor.items.weaponmod.MTU002SHandguardItem.installedXps32(stack);
            if (!mtuSight.isEmpty()) {
                MTU002S_XPS32.render(mtuSight, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
            }
        } else if (handguard.is(syvilor.items.ModItems.TROY_FULL_LENGTH_RAIL.get())) {
            TROY_FULL_LENGTH_RAIL.render(handguard, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
            // The Troy rail reads the sight through the B-19 helper but draws the Troy-specific
            // sight mesh.
            var sight = syvilor.items.weaponmod.B10MB19HandguardItem.installedXps32(stack);
            if (!sight.isEmpty()) {
                TROY_XPS32.render(sight, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
            }
        } else if (handguard.is(syvilor.items.ModItems.B10M_B19_HANDGUARD.get())) {
            B10M_B19_HANDGUARD.getPartModel().getBone("kacvfg")
                    .ifPresent(bone -> bone.setHidden(!syvilor.items.weaponmod.KACVerticalForegripItem.isFittedTo(stack)));
            B10M_B19_HANDGUARD.render(handguard, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
            var sight = syvilor.items.weaponmod.B10MB19HandguardItem.installedXps32(stack);
            if (!sight.isEmpty()) {
                B19_XPS32.render(sight, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
            }
        } else if (handguard.is(syvilor.items.ModItems.B30_HANDGUARD.get())) {
            B30_HANDGUARD.getPartModel().getBone("kacvfg")
                    .ifPresent(bone -> bone.setHidden(!syvilor.items.weaponmod.KACVerticalForegripItem.isFittedTo(stack)));
            B30_HANDGUARD.render(handguard, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
            // The B-30 reuses the B-19 sight mesh.
            var sight = syvilor.items.weaponmod.B10MB19HandguardItem.installedXps32(stack);
            if (!sight.isEmpty()) {
                B19_XPS32.render(sight, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
            }
        } else if (handguard.is(syvilor.items.ModItems.AK100_HANDGUARD.get())) {
            // The AK-100 shows the foregrip toggle but draws no sight.
            AK100_HANDGUARD.getPartModel().getBone("kacvfg")
                    .ifPresent(bone -> bone.setHidden(!syvilor.items.weaponmod.KACVerticalForegripItem.isFittedTo(stack)));
            AK100_HANDGUARD.render(handguard, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        } else if (handguard.getItem() instanceof syvilor.items.weaponmod.MOEAKMHandguardItem moe) {
            moeOverlay(moe.getTexture())
                    .render(handguard, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        } else if (handguard.is(syvilor.items.ModItems.CAF_WOODEN_FOREGRIP.get())) {
            CAF_FOREGRIP.render(handguard, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        } else if (handguard.is(syvilor.items.ModItems.AK74M_POLYMER_HANDGUARD.get())) {
            AK74M_POLYMER_HANDGUARD.render(handguard, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        } else if (handguard.is(syvilor.items.ModItems.VPO136_HANDGUARD.get())) {
            VPO136_HANDGUARD_OVERLAY.render(handguard, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        } else if (handguard.is(syvilor.items.ModItems.AK74_WOODEN_HANDGUARD.get())) {
            AK74_WOOD_HANDGUARD.render(handguard, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        } else {
            WOOD_HANDGUARD.render(handguard, context, poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
        }
    }

    /**
     * True when MagazineVisualState reports the Molot 75 drum as the magazine currently shown on
     * this stack.
     */
    public static boolean hasMolotDrum(net.minecraft.world.item.ItemStack stack) {
        return syvilor.client.weapon.MagazineVisualState.isShowing(
                stack, syvilor.items.ModItems.MOLOT_MAG_75.get());
    }

    /**
     * Renders the drum from the registered item itself rather than from a stack.
     */
    public static void renderMolotDrum(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.ItemDisplayContext context,
                                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                       int packedOverlay, GeoModel<?> weaponModel) {
        if (!hasMolotDrum(stack)) return;
        MOLOT_DRUM.render((syvilor.items.firearm.MolotMag75Item)
                        syvilor.items.ModItems.MOLOT_MAG_75.get(), context,
                poseStack, bufferSource, packedLight, packedOverlay, weaponModel);
    }

    /**
     * Covers three bone layouts. When "ak55" exists, "ak55" and "mag2" hide for an unloaded gun or
     * a shown drum, but "mag" hides only when unloaded. Example: loaded gun with the drum showing
     * gives hideStock true and magHidden false, so "ak55" and "mag2" hide and "mag" stays visible.
     * Without "ak55", "mag2" takes hideStock if present; otherwise "mag" does.
     */
    public static void hideStockMagazine(GeoModel<?> weaponModel,
                                         boolean magHidden, boolean hasDrum) {
        boolean hideStock = magHidden || hasDrum;
        java.util.Optional<GeoBone> ak55 = weaponModel.getBone("ak55");
        if (ak55.isPresent()) {
            ak55.get().setHidden(hideStock);
            weaponModel.getBone("mag2").ifPresent(bone -> bone.setHidden(hideStock));
            weaponModel.getBone("mag").ifPresent(bone -> bone.setHidden(magHidden));
        } else if (weaponModel.getBone("mag2").isPresent()) {
            weaponModel.getBone("mag2").ifPresent(bone -> bone.setHidden(hideStock));
        } else {
            weaponModel.getBone("mag").ifPresent(bone -> bone.setHidden(hideStock));
        }
    }

    /**
     * Shows the "6l23" bone only for a loaded gun whose shown magazine is the AK-103 30-rounder,
     * and then hides "ak55". It never un-hides "ak55", so it must run after hideStockMagazine has
     * set that bone.
     */
    public static void applyAk103Magazine(GeoModel<?> weaponModel, net.minecraft.world.item.ItemStack stack, boolean magHidden) {
        boolean showAk103 = !magHidden
                && syvilor.client.weapon.MagazineVisualState.isShowing(
                        stack, syvilor.items.ModItems.AK103_MAG_30.get());
        weaponModel.getBone("6l23").ifPresent(bone -> bone.setHidden(!showAk103));
        if (showAk103) {
            weaponModel.getBone("ak55").ifPresent(bone -> bone.setHidden(true));
        }
    }

    /**
     * Default icon renderer for any stack not matched as AKMS, Vityaz, Saiga-12K or Saiga-9.
     * Subclasses can override it, and iconOrLiveGeoModel uses it too, so bone toggles and drawing
     * stay on the same model.
     */
    protected GeoItemRenderer<AKMIconAnimatable> getIconRenderer() {
        return AKM_ICON_RENDERER;
    }

    /**
     * Returns null when there is no client character, and the caller then skips the arms. BEAR
     * picks the BEAR arms; any other side gets the USEC arms.
     */
    private static GeoItemRenderer<AKMArmAnimatable> getArmRenderer() {
        syvilor.character.CharacterData cd =
                syvilor.character.data.ClientPlayerData.getCharacter();
        if (cd == null) return null;
        ensureArmRenderers();
        return cd.getSide() == syvilor.character.CharacterSide.BEAR
                ? BEAR_ARM : USEC_ARM;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The model reads the current stack during the draw. The non-first-person branch clears it
        // below.
        AKMItemModel.currentStack = stack;
        // This outer push is matched by the pop at the end of whichever branch runs.
        poseStack.pushPose();
        if (context != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && context != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            // Fixed GUI pose. isGuiRender stays set until the flags are cleared after the
            // overlays.
            if (context == ItemDisplayContext.GUI) {
                AKMItemModel.isGuiRender = true;
                poseStack.translate(1.2f, -1.45f, 0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-92f));
                poseStack.mulPose(Axis.XP.rotationDegrees(-90f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(90f));
                poseStack.scale(1f, 1f, 1f);
            } else if (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
                AKMItemModel.isGuiRender = true;
                poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            } else {
                AKMItemModel.isHeldRender = true;
                poseStack.translate(0.6f, 0.7f, 0.9f);
                poseStack.mulPose(Axis.YP.rotationDegrees(0f));
                poseStack.mulPose(Axis.XP.rotationDegrees(90f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-90f));
                poseStack.scale(1f, 1f, 1f);
            }
            // Everything except third-person hands is drawn with the static icon models.
            boolean isIconContext = context == ItemDisplayContext.GUI
                    || context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
            // && binds tighter than || in the expression above, so isIconContext is false only for
            // the two third-person hand contexts.
            boolean isSaiga9 = stack.is(ModItems.SAIGA9.get());
            boolean isSaiga12K = stack.is(ModItems.SAIGA12K.get());
            boolean isVityaz = stack.is(ModItems.VITYAZ.get());
            boolean isAkms = stack.is(ModItems.AKMS.get());
            // Bone toggles below must land on the model that will actually draw, so the icon case
            // takes the matching icon renderer's model.
            GeoModel<?> model = isIconContext ? iconOrLiveGeoModel(stack) : getGeoModel();
            if (stack.getItem() instanceof FirearmItem gun) {
                boolean magHidden = !gun.hasMagazineLoaded(stack);
                hideStockMagazine(model, magHidden, hasMolotDrum(stack));
                applyAk103Magazine(model, stack, magHidden);
                GasTubeOverlay.hideStockGasTube(model);
                // The "no_empty" bone hides when the loaded magazine holds no ammo.
                boolean magAmmoEmpty = gun.isMagazineEmpty(stack);
                model.getBone("no_empty").ifPresent(bone -> bone.setHidden(magAmmoEmpty));
            }
            // The variant checks follow the same order as iconOrLiveGeoModel, which keeps the
            // toggled model and the drawing renderer paired.
            if (isIconContext) {
                if (isAkms) {
                    AKMS_ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
                } else if (isVityaz) {
                    VITYAZ_ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
                } else if (isSaiga12K) {
                    SAIGA12K_ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
                } else if (isSaiga9) {
                    SAIGA9_ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
                } else {
                    getIconRenderer().renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
                }
            } else {
                super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            }
            // Overlays are drawn after the body with the same model, so they can follow its bones,
            // and under the same context pose.
            GasTubeOverlay.renderWithDustCover(stack, context, poseStack, bufferSource, packedLight, packedOverlay, model);
            RearSightOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay, model);
            MuzzleBrakeOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay, model);
            PBS1SuppressorOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay, model);
            renderMolotDrum(stack, context, poseStack, bufferSource, packedLight, packedOverlay, model);
            renderWoodHandguard(stack, context, poseStack, bufferSource, packedLight, packedOverlay, model);
            // Flags are reset before popping, so later renders of other items start cleared.
            AKMItemModel.isGuiRender = false;
            AKMItemModel.isHeldRender = false;
            AKMItemModel.currentStack = null;
            poseStack.popPose();
            return;
        }

        // First person. The aim value is interpolated between the last two smoothed values. At 0
        // each lerp below gives its first value, and at 1 its second.
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        float ads = Mth.lerp(partial, ClientFirearmHandler.adsSmoothPrev, ClientFirearmHandler.adsSmooth);
        poseStack.translate(Mth.lerp(ads, 0f, -0.845f), Mth.lerp(ads, 0f, 0.035f), Mth.lerp(ads, 0f, -0.18f));
        // Example: at an aim value of 0.5 this step translates by (-0.18, -2.25, -0.1), added to
        // (-0.4225, 0.0175, -0.09) from the previous line.
        poseStack.translate(Mth.lerp(ads, -0.5f, 0.14f), Mth.lerp(ads, -2.3f, -2.2f), Mth.lerp(ads, -0.2f, -0.0f));
        // Adds the optic-specific aim offset, scaled by the same aim value.
        applyB19Xps32Ads(poseStack, stack, ads);
        poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(ads, 0f, 0f)));
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(ads, -0f, -0f)));
        poseStack.scale(1f, 1f, 1f);
        // Movement effects shrink while aiming. adsFactor falls from 1 to 0.05 and is then scaled
        // per stack; breathFactor falls from 1 to 0.025.
        float adsFactor = Mth.lerp(ads, 1f, ADS_SWAY_MULT);
        adsFactor *= ClientFirearmHandler.swayScale(stack);
        float breathFactor = Mth.lerp(ads, 1f, ADS_BREATH_MULT);
        // Slot 1 is the on-back weapon and 0 any other, so each slot keeps its own sway spring.
        int slotIdx = getActiveSlotIndex();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // Look sway
            updateSway(slotIdx, mc.player.getYRot(), mc.player.getXRot());
            // Sway values act as degrees of yaw and pitch, plus 0.4 of that as roll. Example:
            // swayX 10 at the hip with a sway scale of 1 shifts 0.03 sideways, yaws 10 degrees and
            // rolls 4.
            poseStack.translate(swayX[slotIdx] * 0.003f * adsFactor, swayY[slotIdx] * 0.003f * adsFactor, 0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(swayX[slotIdx] * 0.4f * adsFactor));
            poseStack.mulPose(Axis.YP.rotationDegrees(swayX[slotIdx] * adsFactor));
            poseStack.mulPose(Axis.XP.rotationDegrees(swayY[slotIdx] * adsFactor));

            // Strafe / forward lean from player velocity in view space
            float yawRad = (float) Math.toRadians(mc.player.getYRot());
            Vec3 vel = mc.player.getDeltaMovement();
            // Rotates world velocity into view space. At yaw 0 strafe is vel.x and forward is
            // vel.z; at yaw 90 strafe is vel.z and forward is -vel.x.
            float strafe = (float) (vel.x * Math.cos(yawRad) + vel.z * Math.sin(yawRad));
            float forward = (float) (-vel.x * Math.sin(yawRad) + vel.z * Math.cos(yawRad));
            // Velocity times 8 is clamped to ±1 and blended 10% per render call, so the settling
            // speed follows the frame rate. Example: 0.1 blocks per tick sideways gives a target
            // of 0.8.
            strafeSmooth = Mth.lerp(STRAFE_SMOOTH, strafeSmooth, Mth.clamp(strafe * 8f, -1f, 1f));
            forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth, Mth.clamp(forward * 8f, -1f, 1f));
            poseStack.translate(strafeSmooth * STRAFE_TRANS * adsFactor, 0f, -forwardSmooth * FORWARD_TRANS * adsFactor);
            poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth * STRAFE_TILT * adsFactor));
            poseStack.mulPose(Axis.XP.rotationDegrees(forwardSmooth * FORWARD_TILT * adsFactor));

            // Walk bob
            boolean sprinting = mc.player.isSprinting();
            // With SPRINT_SMOOTH at 0 the lerp returns sprintSmooth unchanged, so it keeps its
            // starting value of 0. sprintBobMult then stays 1, and the sprint translate and tilts
            // add nothing.
            sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth, sprinting ? 1f : 0f);
            float walkDelta = Math.abs(mc.player.walkDist - mc.player.walkDistO);
            // A walk distance step of 0.05 or more per tick saturates the walk weight at 1, and it
            // blends toward that target 8% per render call.
            walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth, Mth.clamp(walkDelta * 20f, 0f, 1f));
            float sprintBobMult = 1f + sprintSmooth * (SPRINT_BOB_MULT - 1f);
            float interpWalkDist = Mth.lerp(partial, mc.player.walkDistO, mc.player.walkDist);
            // The phase follows interpolated walk distance, so the bob stops when movement stops.
            // The side term runs at 1.5 times that frequency.
            float phase = interpWalkDist * WALK_FREQ;
            float wY = (float) Math.sin(phase) * WALK_AMP_Y * walkSmooth * sprintBobMult * adsFactor;
            float wX = (float) Math.sin(phase * 1.5f) * WALK_AMP_X * walkSmooth * sprintBobMult * adsFactor;
            // wY only translates, peaking at 0.04 with full weight, while wX rolls up to 0.8
            // degrees and translates up to 0.024.
            poseStack.translate(wX * 0.03f, wY * 0.01f, 0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(wX));
            poseStack.translate(0f, sprintSmooth * SPRINT_LOWER_Y, 0f);
            poseStack.mulPose(Axis.XP.rotationDegrees(sprintSmooth * SPRINT_TILT_X));
            poseStack.mulPose(Axis.ZP.rotationDegrees(sprintSmooth * SPRINT_TILT_Z));

            // Idle breathing
            float t = AKMItemModel.animTick / 20f;
            float bY = (float) Math.sin(t * BREATH_FREQ * 6.2831855f) * BREATH_AMP * breathFactor;
            // The side term runs at 0.62 of the vertical frequency with a 1.1 radian offset, so
            // the two axes drift out of step. Its amplitude is 0.45, or 0.3 of BREATH_AMP.
            float bX = (float) Math.sin(t * BREATH_FREQ * 6.2831855f * 0.62f + 1.1f) * BREATH_AMP * 0.3f * breathFactor;
            poseStack.translate(bX * 0.008f, bY * 0.008f, 0f);
            poseStack.mulPose(Axis.XP.rotationDegrees(bY));
            poseStack.mulPose(Axis.ZP.rotationDegrees(bX));

            // Example: a lean of 1 shifts the gun by (-0.05, 0.012) and rolls it -1.5 degrees.
            // Values within 0.001 of zero are skipped.
            float lean = LeanClientData.getRenderSmooth(partial);
            if (Math.abs(lean) > 0.001f) {
                poseStack.translate(-lean * 0.05f, lean * 0.012f, 0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-lean * 1.5f));
            }
        }

        // Applied whether or not a player is present. A full retract of 1 drops the gun 0.08,
        // pulls it back 0.35 and pitches it -90 degrees.
        float retract = Mth.lerp(partial, ClientFirearmHandler.wallRetractPrev, ClientFirearmHandler.wallRetract);
        if (retract > 0.001f) {
            poseStack.translate(0f, -retract * 0.08f, retract * 0.35f);
            poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90f));
        }
        // Recoil runs only when either kick exceeds 0.1. Only the backward push scales with
        // adsFactor; yaw and pitch kick stay at full strength while aiming.
        float hk = ClientFirearmHandler.modelHKick;
        float vk = ClientFirearmHandler.modelVPitch;
        if (Math.abs(hk) > 0.1f || Math.abs(vk) > 0.1f) {
            poseStack.translate(0f, 0f, vk * 0.1f * adsFactor);
            poseStack.mulPose(Axis.YP.rotationDegrees(hk * 1.0f));
            poseStack.mulPose(Axis.XP.rotationDegrees(vk * 2.0f));
        }
        // Jump and landing sway lift and pitch the gun by 1.2 degrees per unit.
        float jls = ClientFirearmHandler.jumpLandSway;
        if (Math.abs(jls) > 0.001f) {
            poseStack.translate(0f, jls * 0.008f, jls * 0.004f);
            poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
        }
        // Landing roll turns by 0.6 degrees per unit.
        float lr = ClientFirearmHandler.landingRoll;
        if (Math.abs(lr) > 0.001f) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(lr * 0.6f));
        }
        float fs = ClientFirearmHandler.fallSway;
        if (Math.abs(fs) > 0.001f) {
            // Three sines with different rates and phases over the shared animation clock make the
            // fall shake wander rather than repeat on one axis.
            double ft = (ClientAnimClock.tick + partial) * 0.08;
            poseStack.translate((float) Math.sin(ft * 2.3 + 0.7) * fs * 0.03f,
                    (float) Math.sin(ft * 1.9 + 1.1) * fs * 0.02f,
                    (float) Math.sin(ft * 3.1 + 2.3) * fs * 0.015f);
            poseStack.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(ft * 2.5) * fs * 0.15f));
        }

        // The inner push confines the gun offset and consumable scale to the gun and its overlays.
        // The arms later draw with the outer pose only.
        poseStack.pushPose();
        poseStack.translate(GUN_OFFSET_X, GUN_OFFSET_Y, GUN_OFFSET_Z);
        FirearmRenderVisibility.applyConsumableScale(poseStack);
        // renderCubesOfBone reads this flag, so the muzzle is captured only during this draw.
        AKMItemModel.isFppRender = true;
        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        GasTubeOverlay.renderWithDustCover(stack, context, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
        RearSightOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
        MuzzleBrakeOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
        PBS1SuppressorOverlay.render(stack, context, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
        renderMolotDrum(stack, context, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
        renderWoodHandguard(stack, context, poseStack, bufferSource, packedLight, packedOverlay, getGeoModel());
        AKMItemModel.isFppRender = false;
        poseStack.popPose();

        // Arms come after the gun and use the same accumulated sway and recoil pose, so they move
        // with it.
        GeoItemRenderer<AKMArmAnimatable> arm = getArmRenderer();
        if (arm != null) {
            poseStack.pushPose();
            arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    /**
     * Returns the model of the icon renderer that renderByItem will pick. The checks are in the
     * same order as that dispatch.
     */
    private GeoModel<?> iconOrLiveGeoModel(ItemStack stack) {
        if (stack.is(ModItems.AKMS.get())) return AKMS_ICON_RENDERER.getGeoModel();
        if (stack.is(ModItems.VITYAZ.get())) return VITYAZ_ICON_RENDERER.getGeoModel();
        if (stack.is(ModItems.SAIGA12K.get())) return SAIGA12K_ICON_RENDERER.getGeoModel();
        if (stack.is(ModItems.SAIGA9.get())) return SAIGA9_ICON_RENDERER.getGeoModel();
        return getIconRenderer().getGeoModel();
    }

    // Pose for dropped and framed display contexts.
    private static final float GROUND_POS_X = -1.4f;
    private static final float GROUND_POS_Y = 0.2f;
    private static final float GROUND_POS_Z = 1.5f;
    private static final float GROUND_ROT_Y = 0f;
    private static final float GROUND_ROT_X = 90f;
    private static final float GROUND_ROT_Z = -90f;
    private static final float GROUND_SCALE = 1f;

    // Sway state per weapon slot: index 1 is the on-back slot, 0 any other.
    private static final float[] targetX = {0f, 0f}, targetY = {0f, 0f};
    private static final float[] swayX   = {0f, 0f}, swayY   = {0f, 0f};
    private static final float[] velX    = {0f, 0f}, velY    = {0f, 0f};
    /**
     * NaN marks a slot with no previous angle, so the next update only records the angles.
     */
    private static final float[] lastYaw = {Float.NaN, Float.NaN}, lastPitch = {Float.NaN, Float.NaN};

    /**
     * Each degree of turn adds 0.15 to the target, and the target decays 10% per step. The spring
     * pulls with 0.12 of the gap and loses half its velocity each step. Targets and offsets are
     * clamped to ±10.
     */
    private static final float INPUT_SCALE = 0.15f;
    private static final float TARGET_DECAY = 0.90f;
    private static final float STIFFNESS = 0.12f;
    private static final float DAMPING = 0.50f;
    private static final float MAX_SWAY = 10.0f;

    /**
     * Breathing rate and amplitude in degrees, before breathFactor.
     */
    private static final float BREATH_FREQ = 0.22f;
    private static final float BREATH_AMP = 1.5f;
    /**
     * Fraction of sway and breathing left when fully aimed.
     */
    private static final float ADS_SWAY_MULT   = 0.05f;
    private static final float ADS_BREATH_MULT = 0.025f;

    // ADS offsets for an XPS3-2 on each mount.
    public static final float B19_XPS_ADS_X = -0.002f;
    public static final float B19_XPS_ADS_Y = -0.07f;
    public static final float B19_XPS_ADS_Z = 0.28f;
    public static final float TROY_XPS_ADS_X = -0.002f;
    public static final float TROY_XPS_ADS_Y = -0.05f;
    public static final float TROY_XPS_ADS_Z = 0.28f;
    public static final float DLR_XPS_ADS_X = -0.0035f;
    public static final float DLR_XPS_ADS_Y = -0.075f;
    public static final float DLR_XPS_ADS_Z = 0.28f;
    public static final float MTU002S_XPS_ADS_X = -0.002f;
    public static final float MTU002S_XPS_ADS_Y = -0.09f;
    public static final float MTU002S_XPS_ADS_Z = 0.28f;

    /** Shifts the ADS pose to line up with an installed XPS3-2, depending on which mount carries it. */
    public static void applyB19Xps32Ads(com.mojang.blaze3d.vertex.PoseStack ps,
                                         net.minecraft.world.item.ItemStack gun, float ads) {
        // Precedence: a dog-leg rail optic wins, then an MTU-002S sight, then a B-19 sight, whose
        // offset depends on whether the Troy rail is the installed handguard. Example: a B-19
        // sight at an aim value of 1 shifts by (-0.002, -0.07, 0.28); at 0 nothing moves.
        if (!syvilor.items.weaponmod.TWSDogLegRailItem.installedOptic(gun).isEmpty()) {
            ps.translate(ads * DLR_XPS_ADS_X, ads * DLR_XPS_ADS_Y, ads * DLR_XPS_ADS_Z);
            return;
        }
        if (!syvilor.items.weaponmod.MTU002SHandguardItem.installedXps32(gun).isEmpty()) {
            ps.translate(ads * MTU002S_XPS_ADS_X, ads * MTU002S_XPS_ADS_Y, ads * MTU002S_XPS_ADS_Z);
            return;
        }
        // Without a B-19 sight no offset applies.
        if (syvilor.items.weaponmod.B10MB19HandguardItem.installedXps32(gun).isEmpty()) return;
        if (syvilor.items.weaponmod.TroyFullLengthRailItem.is(
                syvilor.items.firearm.FirearmItem.installedHandguard(gun))) {
            ps.translate(ads * TROY_XPS_ADS_X, ads * TROY_XPS_ADS_Y, ads * TROY_XPS_ADS_Z);
            return;
        }
        ps.translate(ads * B19_XPS_ADS_X, ads * B19_XPS_ADS_Y, ads * B19_XPS_ADS_Z);
    }

    /**
     * Walk bob state and tuning: blend rate, radians per unit of walk distance, and vertical and
     * side amplitudes.
     */
    private static float walkSmooth = 0f;
    private static final float WALK_SMOOTH = 0.08f;
    private static final float WALK_FREQ  = 3.2f;
    private static final float WALK_AMP_Y = 4.0f;
    private static final float WALK_AMP_X = 0.8f;

    /**
     * Strafe lean state and tuning: blend rate, roll in degrees and sideways shift per unit.
     */
    private static float strafeSmooth = 0f;
    private static final float STRAFE_SMOOTH = 0.10f;
    private static final float STRAFE_TILT   = 4.0f;
    private static final float STRAFE_TRANS  = 0.012f;

    /**
     * Forward lean state and tuning: blend rate, pitch in degrees and backward shift per unit.
     */
    private static float forwardSmooth = 0f;
    private static final float FORWARD_SMOOTH = 0.08f;
    private static final float FORWARD_TILT   = 2.0f;
    private static final float FORWARD_TRANS  = 0.008f;

    /**
     * Sprint state and tuning. Every constant here is 0, so sprinting changes nothing in the pose.
     */
    private static float sprintSmooth = 0f;
    private static final float SPRINT_SMOOTH = 0.00f;
    private static final float SPRINT_LOWER_Y = -0.0f;
    private static final float SPRINT_TILT_X  = 0.0f;
    private static final float SPRINT_TILT_Z  = 0.0f;
    private static final float SPRINT_BOB_MULT = 0.0f;

    /**
     * Extra gun offset inside the inner push. It is zero on every axis.
     */
    private static final float GUN_OFFSET_X      = 0f;
    private static final float GUN_OFFSET_Y      = 0f;
    private static final float GUN_OFFSET_Z      = 0f;

    /**
     * Set to ClientAnimClock.tick whenever the muzzle is captured. It stays -1 before the first
     * capture.
     */
    public static volatile long lastMuzzleTick = -1L;

    /**
     * Clears both slots. Restoring NaN makes the next updateSway only re-seed the angles instead
     * of reacting to a jump in view.
     */
    public static void resetSway() {
        for (int i = 0; i < 2; i++) {
            targetX[i] = targetY[i] = 0f;
            velX[i]    = velY[i]    = 0f;
            swayX[i]   = swayY[i]   = 0f;
            lastYaw[i] = lastPitch[i] = Float.NaN;
        }
        sprintSmooth  = 0f;
        forwardSmooth = 0f;
        strafeSmooth  = 0f;
        walkSmooth    = 0f;
    }

    /**
     * Starts a draw motion by preloading both springs. The first update after reset only seeds
     * angles, so that frame pitches by -20 times adsFactor, beyond MAX_SWAY. On the next step the
     * spring adds 2.4 and the clamp brings swayY to -10.
     */
    public static void onDraw() {
        resetSway();
        for (int i = 0; i < 2; i++) { swayY[i] = -20f; swayX[i] = 3f; }
    }

    /**
     * With no client character, the sway state of slot 0 is used.
     */
    private static int getActiveSlotIndex() {
        syvilor.character.CharacterData cd = ClientPlayerData.getCharacter();
        if (cd == null) return 0;
        return cd.getActiveWeaponSlot() == EquipmentSlotType.ON_BACK ? 1 : 0;
    }

    /**
     * Example: turning from yaw 359 to 1 wraps to +2, so targetX goes from 0 to -0.3. velX becomes
     * 0.12 × -0.3 = -0.036, and swayX moves to -0.036. Pitch is not wrapped.
     */
    private static void updateSway(int i, float yaw, float pitch) {
        if (Float.isNaN(lastYaw[i])) { lastYaw[i] = yaw; lastPitch[i] = pitch; return; }
        float dy = Mth.wrapDegrees(yaw - lastYaw[i]);
        float dp = pitch - lastPitch[i];
        lastYaw[i] = yaw; lastPitch[i] = pitch;
        targetX[i] = Mth.clamp(targetX[i] * TARGET_DECAY - dy * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY[i] = Mth.clamp(targetY[i] * TARGET_DECAY - dp * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        velX[i] += STIFFNESS * (targetX[i] - swayX[i]) - DAMPING * velX[i];
        velY[i] += STIFFNESS * (targetY[i] - swayY[i]) - DAMPING * velY[i];
        swayX[i] = Mth.clamp(swayX[i] + velX[i], -MAX_SWAY, MAX_SWAY);
        swayY[i] = Mth.clamp(swayY[i] + velY[i], -MAX_SWAY, MAX_SWAY);
    }

    // GUI renders always sample the animation at partial tick 0.
    @Override
    protected void renderInGui(net.minecraft.world.item.ItemDisplayContext transformType, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource, int packedLight, int packedOverlay, float partialTick) {
        // Whatever partial tick the caller passes, GUI renders sample it as 0.
        super.renderInGui(transformType, poseStack, bufferSource, packedLight, packedOverlay, 0.0f);
    }

    // World-space muzzle position and direction, captured from the centerbullet bone during first-person render.
    public static volatile Vec3 lastMuzzlePos = null;
    public static volatile Vec3 lastMuzzleDir = null;

    /**
     * Draws the cubes first, then samples the pose of a visible "centerbullet" bone. The
     * translation column is the bone origin in view space. Rotating it by the camera orientation
     * and adding the camera position gives the world point.
     */
    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer,
                                  int packedLight, int packedOverlay, int colour) {
        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        if ("centerbullet".equals(bone.getName()) && AKMItemModel.isFppRender && !bone.isHidden()) {
            Minecraft mc = Minecraft.getInstance();
            // Without a game renderer or level, the previous captured values are kept.
            if (mc.gameRenderer == null || mc.level == null) return;
            Matrix4f stack = poseStack.last().pose();
            Camera cam = mc.gameRenderer.getMainCamera();
            Vector3f camSpace = new Vector3f(stack.m30(), stack.m31(), stack.m32());
            cam.rotation().transform(camSpace);
            // Model -Z is the barrel direction.
            Vector3f dir = new Vector3f(0f, 0f, -1f);
            // transformDirection ignores translation, so only the pose's rotation and scale bend
            // the barrel axis.
            stack.transformDirection(dir);
            // A near-zero vector cannot be normalized, so that frame keeps the previous direction
            // while the position is still updated.
            if (dir.lengthSquared() > 1.0e-6f) {
                dir.normalize();
                cam.rotation().transform(dir);
                lastMuzzleDir = new Vec3(dir.x(), dir.y(), dir.z()).normalize();
            }
            lastMuzzlePos = new Vec3(
                    cam.getPosition().x + camSpace.x,
                    cam.getPosition().y + camSpace.y,
                    cam.getPosition().z + camSpace.z);
            lastMuzzleTick = ClientAnimClock.tick;
        }
    }
}
