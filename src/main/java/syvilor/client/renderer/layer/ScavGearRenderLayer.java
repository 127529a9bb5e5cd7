/*
 * Draws one equipment slot of a scav as a GeckoLib layer. A base gear model goes through a shared
 * GearRenderer, and attachment overlay models are then picked from the mods fitted to the item in
 * that slot. Each render call fetches a per-entity ScavGearAnimatable, pushes a pose, applies the
 * scav renderer's body rotation and an optional body-armor scale, and draws the base model. It
 * then runs every overlay method in a fixed order and pops the pose. Overlay renderers live in
 * per-model maps keyed by entity id, and ids missing from the level are pruned when a new id
 * arrives. While drawing, GearRenderer hides some bones and swaps textures on magazine and
 * foregrip bones.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import syvilor.client.model.scav.ScavADARWoodenHandguardGeoModel;
import syvilor.client.model.scav.ScavADARWoodenStockGeoModel;
import syvilor.client.model.scav.ScavAK100HandguardGeoModel;
import syvilor.client.model.scav.ScavAK74MDustCoverGeoModel;
import syvilor.client.model.scav.ScavAK74MPolymerHandguardGeoModel;
import syvilor.client.model.scav.ScavAK74MuzzleBrakeGeoModel;
import syvilor.client.model.scav.ScavAK74WoodenHandguardGeoModel;
import syvilor.client.model.scav.ScavAKMDustCoverGeoModel;
import syvilor.client.model.scav.ScavAKMGasTubeGeoModel;
import syvilor.client.model.scav.ScavAKMMuzzleBrakeGeoModel;
import syvilor.client.model.scav.ScavAKMRearSightGeoModel;
import syvilor.client.model.scav.ScavAKMWoodenHandguardGeoModel;
import syvilor.client.model.scav.ScavAKS74UB11HandguardGeoModel;
import syvilor.client.model.scav.ScavAKS74UMuzzleBrakeGeoModel;
import syvilor.client.model.scav.ScavAKS74UWoodenHandguardGeoModel;
import syvilor.client.model.scav.ScavAR15Barrel145GeoModel;
import syvilor.client.model.scav.ScavARCarryHandleGeoModel;
import syvilor.client.model.scav.ScavB10MB19HandguardGeoModel;
import syvilor.client.model.scav.ScavB19XPS32GeoModel;
import syvilor.client.model.scav.ScavB30HandguardGeoModel;
import syvilor.client.model.scav.ScavCAFWoodenForegripGeoModel;
import syvilor.client.model.scav.ScavColtA2BufferTubeGeoModel;
import syvilor.client.model.scav.ScavColtA2PistolGripGeoModel;
import syvilor.client.model.scav.ScavColtA2RearSightGeoModel;
import syvilor.client.model.scav.ScavDDRisIIHandguardGeoModel;
import syvilor.client.model.scav.ScavDogLegXPS32GeoModel;
import syvilor.client.model.scav.ScavGearAnimatable;
import syvilor.client.model.scav.ScavGearGeoModel;
import syvilor.client.model.scav.ScavGlock17SlideGeoModel;
import syvilor.client.model.scav.ScavKACRISHandguardGeoModel;
import syvilor.client.model.scav.ScavLMTSopmodStockGeoModel;
import syvilor.client.model.scav.ScavM4A1XPS32GeoModel;
import syvilor.client.model.scav.ScavM4CarbineHandguardGeoModel;
import syvilor.client.model.scav.ScavM4FrontSightGeoModel;
import syvilor.client.model.scav.ScavM4SSStockGeoModel;
import syvilor.client.model.scav.ScavMFIHKMountGeoModel;
import syvilor.client.model.scav.ScavMK12GasBlockGeoModel;
import syvilor.client.model.scav.ScavMOEAKMHandguardGeoModel;
import syvilor.client.model.scav.ScavMP5HX5HandguardGeoModel;
import syvilor.client.model.scav.ScavMP5WtHandguardGeoModel;
import syvilor.client.model.scav.ScavMTU002SHandguardGeoModel;
import syvilor.client.model.scav.ScavMTU002SXps32GeoModel;
import syvilor.client.model.scav.ScavMolotArms16BarrelGeoModel;
import syvilor.client.model.scav.ScavPBS1SuppressorGeoModel;
import syvilor.client.model.scav.ScavRotor43SuppressorGeoModel;
import syvilor.client.model.scav.ScavSOK12HandguardGeoModel;
import syvilor.client.model.scav.ScavTWSDogLegRailGeoModel;
import syvilor.client.model.scav.ScavTroyFullLengthRailGeoModel;
import syvilor.client.model.scav.ScavTroyXPS32GeoModel;
import syvilor.client.model.scav.ScavUSGIA2FlashHiderGeoModel;
import syvilor.client.model.scav.ScavVPO136HandguardGeoModel;
import syvilor.client.model.scav.ScavXPS32GeoModel;
import syvilor.client.model.weapon.ak74.MOEAKMHandguardOverlays;
import syvilor.client.renderer.ScavRenderer;
import syvilor.client.renderer.weapon.MP5ItemRenderer;
import syvilor.client.renderer.weaponmod.DustCoverOverlay;
import syvilor.client.renderer.weaponmod.GasTubeOverlay;
import syvilor.client.renderer.weaponmod.KACForegripTexture;
import syvilor.client.renderer.weaponmod.MountTextureLayer;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.equipment.armor.BNTIZhuk3Item;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M4A1Item;
import syvilor.items.weaponmod.ADARWoodenStockItem;
import syvilor.items.weaponmod.AK74MuzzleBrakeItem;
import syvilor.items.weaponmod.AKMGasTubeItem;
import syvilor.items.weaponmod.AKMMuzzleBrakeItem;
import syvilor.items.weaponmod.AKMRearSightItem;
import syvilor.items.weaponmod.AKS74UMuzzleBrakeItem;
import syvilor.items.weaponmod.AR15Barrel145Item;
import syvilor.items.weaponmod.B10MB19HandguardItem;
import syvilor.items.weaponmod.ColtA2BufferTubeItem;
import syvilor.items.weaponmod.ColtA2PistolGripItem;
import syvilor.items.weaponmod.DDRisIIHandguardItem;
import syvilor.items.weaponmod.EOTechXPS32Item;
import syvilor.items.weaponmod.LMTSopmodStockItem;
import syvilor.items.weaponmod.M4FrontSightItem;
import syvilor.items.weaponmod.M4SSStockItem;
import syvilor.items.weaponmod.MK12GasBlockItem;
import syvilor.items.weaponmod.MTU002SHandguardItem;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.MolotArms16BarrelItem;
import syvilor.items.weaponmod.PBS1SuppressorItem;
import syvilor.items.weaponmod.Rotor43SuppressorItem;
import syvilor.items.weaponmod.TWSDogLegRailItem;
import syvilor.items.weaponmod.USGIA2FlashHiderItem;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * One layer instance serves one EquipmentSlotType, fixed by the constructor. The same layer object
 * draws that slot for every scav the parent renderer handles, so all per-entity state is kept in
 * maps keyed by entity id.
 */
public class ScavGearRenderLayer extends GeoRenderLayer<ScavEntity> {
    /**
     * Magazine textures picked by magazineBoneTexture. When one applies, the matching bone is
     * drawn with entityCutoutNoCull of this location instead of the model's own texture.
     */
    private static final ResourceLocation AK_6L20_TEXTURE = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l20.png");
    private static final ResourceLocation AK_6L23_TEXTURE = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l23.png");
    private static final ResourceLocation AKM_MAG_TEXTURE = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/akm.png");

    /**
     * Each map in this block holds one overlay GearRenderer per scav id for a single overlay
     * model. Entries are only created and pruned through overlayRendererFor, which builds a
     * renderer on first use for an id.
     */
    private final Map<Integer, GearRenderer> aks74uHandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> aks74uB11HandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> mp5WtHandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> mp5Hx5HandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> mfiHkMountRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> glock17SlideRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> akmDustCoverRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> ak74mDustCoverRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> dogLegRailRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> dogLegXps32Renderers = new HashMap<>();

    private final Map<Integer, GearRenderer> akmGasTubeRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> akmRearSightRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> akmMuzzleBrakeRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> ak74MuzzleBrakeRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> aks74uMuzzleBrakeRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> pbs1SuppressorRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> xps32Renderers = new HashMap<>();

    private final Map<Integer, GearRenderer> arCarryHandleRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> coltA2RearSightRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> m4a1Xps32Renderers = new HashMap<>();

    private final Map<Integer, GearRenderer> m4CarbineHandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> m4FrontSightRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> mk12GasBlockRenderers = new HashMap<>();

    /**
     * Used in place of m4FrontSightRenderers when the fitted barrel is a MolotArms16BarrelItem;
     * renderM4a1FrontSight makes the choice.
     */
    private final Map<Integer, GearRenderer> m4FrontSight16Renderers = new HashMap<>();

    /**
     * Used in place of mk12GasBlockRenderers when a MolotArms16BarrelItem barrel is fitted
     * together with an MK12GasBlockItem.
     */
    private final Map<Integer, GearRenderer> mk12GasBlock16Renderers = new HashMap<>();

    private final Map<Integer, GearRenderer> ar15BarrelRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> molot16BarrelRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> usgiA2FlashHiderRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> rotor43Renderers = new HashMap<>();

    private final Map<Integer, GearRenderer> m4ssStockRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> adarStockRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> a2BufferTubeRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> adarHandguardRenderers = new HashMap<>();

    /**
     * Keyed first by the DDRisIIHandguardItem texture string and then by entity id. Each texture
     * therefore gets its own model instance, built with that texture.
     */
    private final Map<String, Map<Integer, GearRenderer>> risIIHandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> a2PistolGripRenderers = new HashMap<>();

    /**
     * Same two-level layout as risIIHandguardRenderers, keyed by the LMTSopmodStockItem texture
     * and then by entity id.
     */
    private final Map<String, Map<Integer, GearRenderer>> sopmodStockRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> kacRisHandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> ak74WoodHandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> akmWoodHandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> vpo136HandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> ak74mPolymerHandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> cafForegripRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> moeHandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> ak100HandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> sok12HandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> mtu002sHandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> mtu002sXps32Renderers = new HashMap<>();

    private final Map<Integer, GearRenderer> b10mB19HandguardRenderers = new HashMap<>();

    private final Map<Integer, GearRenderer> b30HandguardRenderers = new HashMap<>();

    /**
     * Shared by the B10M B19 and B30 handguard paths, which both draw ScavB19XPS32GeoModel when
     * B10MB19HandguardItem.installedXps32 reports a sight.
     */
    private final Map<Integer, GearRenderer> b19Xps32Renderers = new HashMap<>();

    private final Map<Integer, GearRenderer> troyFullLengthRailRenderers = new HashMap<>();

    /**
     * Drawn over the Troy full-length rail when B10MB19HandguardItem.installedXps32 is non-empty
     * for the same stack.
     */
    private final Map<Integer, GearRenderer> troyXps32Renderers = new HashMap<>();

    /**
     * Returns this scav's renderer from the given cache and calls factory only when the id has no
     * entry yet. Pruning runs only on a miss, so a frame for a known id does no extra work. For
     * example, a cache holding ids 5 and 9 after entity 9 has left the level keeps both entries
     * while id 5 renders. When id 12 first renders, 9 is removed (getEntity returns null) and a
     * renderer for 12 is built.
     */
    private static GearRenderer overlayRendererFor(Map<Integer, GearRenderer> cache, ScavGearAnimatable animatable, Supplier<GearRenderer> factory) {
        ScavEntity scav = animatable.getScav();
        // Before adding a new id, entries for ids no longer present in the level are dropped.
        if (!cache.containsKey(scav.getId())) {
            // This scans every key and asks the level for each id, so its cost grows with the
            // cache size, but it is paid only when an id is first seen.
            cache.keySet().removeIf(id -> scav.level().getEntity(id) == null);
        }
        // The factory builds a fresh model and GearRenderer, so two scavs never share an overlay
        // renderer instance from the same cache.
        return cache.computeIfAbsent(scav.getId(), ignored -> factory.get());
    }

    /**
     * Base model for this layer's slot. Its getSlot value drives the wrapper slot, the
     * weapon-category skip while healing, and the body-armor check in applyZhuk3Tuning.
     */
    private final ScavGearGeoModel geoModel;

    /**
     * Single base renderer shared by all scavs drawn through this layer;
     * GearRenderer.getInstanceId keeps their GeckoLib instances apart by entity id.
     */
    private final GearRenderer renderer;

    /**
     * One wrapper per entity id. getOrCreate replaces a wrapper when the id now belongs to a
     * different ScavEntity object.
     */
    private final Map<Integer, ScavGearAnimatable> animatables = new HashMap<>();

    /**
     * Builds the slot model and its renderer, and attaches MountTextureLayer to the base renderer
     * only. The overlay renderers created later do not get that layer.
     */
    public ScavGearRenderLayer(GeoRenderer<ScavEntity> entityRenderer, EquipmentSlotType slot) {
        super(entityRenderer);
        this.geoModel = new ScavGearGeoModel(slot);
        this.renderer = new GearRenderer(geoModel);
        // The layer receives a function from wrapper to stack, so it reads the slot contents fresh
        // on every frame rather than holding a stack.
        this.renderer.addRenderLayer(new MountTextureLayer<>(this.renderer, ScavGearRenderLayer::scavSlotStack));
    }

    /**
     * Returns the item stack in the wrapper's slot, or ItemStack.EMPTY when the scav has no data
     * for that slot or the slot is empty. The logic matches resolveStack.
     */
    private static net.minecraft.world.item.ItemStack scavSlotStack(ScavGearAnimatable animatable) {
        EquipmentSlotData slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        return slotData == null || slotData.isEmpty() ? net.minecraft.world.item.ItemStack.EMPTY : slotData.getItem().getItem().getStack();
    }

    /**
     * Reuses the cached wrapper only when it is bound to this exact entity object; the check uses
     * reference equality, not just the id. If the map holds a wrapper for id 7 bound to another
     * ScavEntity, a new wrapper is built, stale wrappers are pruned, and put replaces the entry
     * for 7.
     */
    private ScavGearAnimatable getOrCreate(ScavEntity scav) {
        ScavGearAnimatable existing = animatables.get(scav.getId());
        if (existing != null && existing.getScav() == scav) {
            return existing;
        }
        ScavGearAnimatable created = new ScavGearAnimatable(scav, geoModel.getSlot());
        // Wrappers whose entity is no longer the one present in the level are dropped.
        animatables.values().removeIf(a -> scav.level().getEntity(a.getScav().getId()) != a.getScav());
        animatables.put(scav.getId(), created);
        return created;
    }

    @Override
    public void render(PoseStack poseStack, ScavEntity animatable, BakedGeoModel bakedModel, @Nullable RenderType renderType, MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        ScavGearAnimatable gearAnimatable = getOrCreate(animatable);
        // While the scav is healing, any slot whose category is WEAPON is skipped entirely, along
        // with all of its overlays.
        if (animatable.isHealing() && geoModel.getSlot().getCategory() == EquipmentSlotType.Category.WEAPON) {
            return;
        }
        // When the slot model reports no visual for this wrapper, nothing is drawn, including
        // overlays that would otherwise match the stack.
        if (!geoModel.hasVisual(gearAnimatable)) {
            return;
        }
        poseStack.pushPose();
        // Body rotation is applied only when the parent renderer is a ScavRenderer; under any
        // other parent the gear is drawn in the incoming pose.
        if (getRenderer() instanceof ScavRenderer scavRenderer) {
            // For example, tickCount 40 with partialTick 0.25 gives an age of 40.25.
            float ageInTicks = animatable.tickCount + partialTick;
            // rotLerp wraps the difference before blending, so yBodyRotO 170 and yBodyRot -170 at
            // partialTick 0.5 gives 170 + 0.5 × 20 = 180 rather than 0.
            float lerpBodyRot = Mth.rotLerp(partialTick, animatable.yBodyRotO, animatable.yBodyRot);
            scavRenderer.applyBodyRotation(animatable, poseStack, ageInTicks, lerpBodyRot, partialTick);
        }
        // Must run after the body rotation so the armor offset is applied in the rotated body
        // space.
        applyZhuk3Tuning(poseStack, animatable);
        // Render type and buffer are passed as null, so the renderer resolves them from its own
        // model for this draw.
        renderer.render(poseStack, gearAnimatable, bufferSource, null, null, packedLight, partialTick);
        // Each overlay method returns early unless its part is fitted, so most of these calls draw
        // nothing for a given stack. The order of the list sets only the draw order.
        renderAks74uHandguard(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderMp5Handguard(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderMp5Mount(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderGlock17Slide(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderM4a1Handguard(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderM4a1FrontSight(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderM4a1Barrel(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderM4a1FlashHider(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderM4a1Rotor43(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderM4a1Stock(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderM4a1AdarStock(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderM4a1A2BufferTube(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderM4a1PistolGrip(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderM4a1SopmodStock(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderAk74Handguard(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderAkmHandguard(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderVpo136Handguard(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderAk74mHandguard(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderCafForegrip(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderMoeHandguard(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderAk100Handguard(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderSok12Handguard(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderMtu002sHandguard(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderB10mB19Handguard(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderB30Handguard(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderTroyFullLengthRail(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderM4a1CarryHandle(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderM4a1A2RearSight(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderM4a1Xps32(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderAkmDustCover(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderAkmGasTube(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderAkmRearSight(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderAkmMuzzleBrake(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderAk74MuzzleBrake(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderAks74uMuzzleBrake(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        renderPbs1Suppressor(poseStack, gearAnimatable, bufferSource, packedLight, partialTick);
        // Matches the pushPose above, so the body rotation and armor scale do not leak into later
        // layers.
        poseStack.popPose();
    }

    /**
     * Runs only for the BODY_ARMOR layer and only when the armor item is a BNTIZhuk3Item.
     * Translating before scaling keeps the offset in unscaled units. A model point at y = 1
     * therefore ends at 0.3 + 0.75 = 1.05.
     */
    private void applyZhuk3Tuning(PoseStack poseStack, ScavEntity scav) {
        if (geoModel.getSlot() != EquipmentSlotType.BODY_ARMOR) {
            return;
        }
        EquipmentSlotData slotData = scav.getEquipmentSlot(EquipmentSlotType.BODY_ARMOR);
        if (slotData == null || slotData.isEmpty()) {
            return;
        }
        ItemStack stack = slotData.getItem().getItem().getStack();
        if (!(stack.getItem() instanceof BNTIZhuk3Item)) {
            return;
        }
        poseStack.translate(0.0F, 0.3F, -0.02F);
        poseStack.scale(0.75F, 0.75F, 0.75F);
    }

    /**
     * Renderer used both for the base slot model and for every overlay model. It overrides
     * instance ids, pre-render posing and per-bone drawing.
     */
    private static class GearRenderer extends GeoObjectRenderer<ScavGearAnimatable> {
        GearRenderer(GeoModel<ScavGearAnimatable> model) {
            super(model);
        }

        /**
         * Keys GeckoLib instance data by the scav's entity id, so per-entity state stays separate
         * even though the base renderer is shared across scavs.
         */
        @Override
        public long getInstanceId(ScavGearAnimatable animatable) {
            return animatable.getScav().getId();
        }

        @Override
        public void preRender(PoseStack poseStack, ScavGearAnimatable animatable, BakedGeoModel model,
                              @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender,
                              float partialTick, int packedLight, int packedOverlay, int colour) {
            // Only applies the scale; the pose comes from the scav's own transforms.
            this.scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model,
                    isReRender, partialTick, packedLight, packedOverlay);
        }

        /**
         * Runs once per bone. Returning without calling super skips the bone and everything
         * beneath it, which is how the stock parts replaced by overlays are hidden. Bones that
         * pass the filters may have their render type and buffer swapped before GeckoLib draws
         * them.
         */
        @Override
        public void renderRecursively(PoseStack poseStack, ScavGearAnimatable animatable, GeoBone bone,
                                      RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                      boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
            // Hidden only when installedAks74uHandguard finds a wooden or B11 handguard, which is
            // the same case in which renderAks74uHandguard draws its overlay.
            if ("aks74ugtu".equals(bone.getName())
                    && hasAks74uCustomHandguard(resolveStack(animatable))) {
                return;
            }
            // The bone test is delegated to GasTubeOverlay. These bones are skipped on every model
            // this renderer draws, whether or not renderAkmGasTube draws a replacement.
            if (GasTubeOverlay.isStockGasTubeBone(bone.getName())) {
                return;
            }
            // This bone is skipped unconditionally on every model drawn by a GearRenderer.
            if ("MP5WT".equals(bone.getName())) {
                return;
            }
            // Called for every bone that gets past the filters above, using the slot's current
            // stack.
            MaskaVisorBone.apply(bone, resolveStack(animatable));
            // A non-null result re-targets this bone to the magazine texture, and a new buffer is
            // fetched so the vertices go to the matching render type.
            ResourceLocation magazineTexture = magazineBoneTexture(animatable, bone);
            if (magazineTexture != null) {
                renderType = RenderType.entityCutoutNoCull(magazineTexture);
                buffer = bufferSource.getBuffer(renderType);
            }
            // Checked after the magazine swap, so when both match, the foregrip render type wins.
            RenderType grip = KACForegripTexture.typeFor(bone);
            if (grip != null) {
                renderType = grip;
                buffer = bufferSource.getBuffer(grip);
            }
            super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                    isReRender, partialTick, packedLight, packedOverlay, colour);
        }
    }

    /**
     * Picks a replacement texture for a magazine bone, or returns null to keep the model's own.
     * Examples: an AKMItem with bone "6l23" always gets AK_6L23_TEXTURE. An AK74M with bone "ak55"
     * gets AKM_MAG_TEXTURE. An AK74 whose loaded magazine is AK74_MAG_30 gets AK_6L20_TEXTURE on
     * bone "6l20". An empty stack or a non-firearm gives null.
     */
    private static ResourceLocation magazineBoneTexture(ScavGearAnimatable animatable, GeoBone bone) {
        ItemStack stack = resolveStack(animatable);
        if (stack.isEmpty() || !(stack.getItem() instanceof FirearmItem gun)) {
            return null;
        }
        // Placed before the AK74-family filter, because an AKMItem would otherwise be rejected by
        // it.
        if ("6l23".equals(bone.getName()) && stack.getItem() instanceof AKMItem) {
            return AK_6L23_TEXTURE;
        }
        // Every check below applies only to the AK74, any AK74MItem, or the AKS-74U; other
        // firearms keep their own textures.
        if (!stack.is(ModItems.AK74.get())
                && !(stack.getItem() instanceof AK74MItem)
                && !stack.is(ModItems.AKS_74U.get())) {
            return null;
        }
        if ("ak55".equals(bone.getName()) && stack.getItem() instanceof AK74MItem) {
            return AKM_MAG_TEXTURE;
        }
        // Compares the loaded magazine item by identity, so another magazine type in the gun
        // leaves the bone untouched.
        if ("6l20".equals(bone.getName())
                && gun.getLoadedMagazineItem(stack) == ModItems.AK74_MAG_30.get()) {
            return AK_6L20_TEXTURE;
        }
        if ("6l23".equals(bone.getName())
                && gun.getLoadedMagazineItem(stack) == ModItems.AK74_6L23_MAG_30.get()) {
            return AK_6L23_TEXTURE;
        }
        return null;
    }

    /**
     * Looked up fresh on every call: each overlay method calls it, and renderRecursively may call
     * it twice per bone. Returns ItemStack.EMPTY when the slot data is missing or empty.
     */
    private static ItemStack resolveStack(ScavGearAnimatable animatable) {
        EquipmentSlotData slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        return slotData == null || slotData.isEmpty() ? ItemStack.EMPTY : slotData.getItem().getItem().getStack();
    }

    /**
     * True only for the MP5 item whose "mount" mod stack is the MFI HK mount item.
     */
    private static boolean hasMp5Mount(ItemStack stack) {
        if (!stack.is(ModItems.MP5.get())) {
            return false;
        }
        return stack.getItem() instanceof FirearmItem gun
                && gun.getInstalledModStack(stack, "mount").is(ModItems.MFI_HK_MOUNT.get());
    }

    /**
     * The sight is drawn only after the mount, because hasMp5Sight requires the mount and reads
     * the scope from it. This sight uses the plain xps32Renderers cache.
     */
    private void renderMp5Mount(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        if (!hasMp5Mount(resolveStack(animatable))) {
            return;
        }
        GearRenderer mountRenderer = overlayRendererFor(mfiHkMountRenderers, animatable,
                () -> new GearRenderer(new ScavMFIHKMountGeoModel()));
        mountRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        if (!hasMp5Sight(resolveStack(animatable))) {
            return;
        }
        GearRenderer sightRenderer = overlayRendererFor(xps32Renderers, animatable,
                () -> new GearRenderer(new ScavXPS32GeoModel()));
        sightRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * The sight sits on the mount, not on the gun, so the "scope" slot is read through the mount
     * stack's own ModHost. The cast cannot fail because hasMp5Mount has already confirmed a
     * FirearmItem. A null host means the mount has no mod slots, which gives false.
     */
    private static boolean hasMp5Sight(ItemStack stack) {
        if (!hasMp5Mount(stack)) {
            return false;
        }
        FirearmItem gun = (FirearmItem) stack.getItem();
        ItemStack mount = gun.getInstalledModStack(stack, "mount");
        ModHost host = ModHost.of(mount);
        return host != null && host.getInstalledModStack(mount, "scope").getItem() instanceof EOTechXPS32Item;
    }

    /**
     * Unlike the MP5 path, the M4A1 reads the "scope" slot directly on the gun.
     */
    private static boolean hasM4a1Xps32(ItemStack stack) {
        return stack.getItem() instanceof M4A1Item
                && stack.getItem() instanceof FirearmItem gun
                && gun.getInstalledModStack(stack, "scope").getItem() instanceof EOTechXPS32Item;
    }

    private void renderM4a1Xps32(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        if (!hasM4a1Xps32(resolveStack(animatable))) {
            return;
        }
        overlayRendererFor(m4a1Xps32Renderers, animatable,
                        () -> new GearRenderer(new ScavM4A1XPS32GeoModel()))
                .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * True only when the M4A1's "sight" slot holds the AR-15 carry handle item.
     */
    private static boolean hasM4a1CarryHandle(ItemStack stack) {
        if (!(stack.getItem() instanceof M4A1Item)) {
            return false;
        }
        return stack.getItem() instanceof FirearmItem gun
                && gun.getInstalledModStack(stack, "sight").is(ModItems.AR15_CARRY_HANDLE.get());
    }

    private void renderM4a1CarryHandle(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        if (!hasM4a1CarryHandle(resolveStack(animatable))) {
            return;
        }
        GearRenderer handleRenderer = overlayRendererFor(arCarryHandleRenderers, animatable,
                () -> new GearRenderer(new ScavARCarryHandleGeoModel()));
        handleRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Reads the same "sight" slot as hasM4a1CarryHandle. A stack matching one of the two items
     * draws only that item's overlay.
     */
    private void renderM4a1A2RearSight(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof M4A1Item)
                || !(stack.getItem() instanceof FirearmItem gun)) {
            return;
        }
        if (!gun.getInstalledModStack(stack, "sight").is(ModItems.COLT_A2_REAR_SIGHT.get())) {
            return;
        }
        overlayRendererFor(coltA2RearSightRenderers, animatable,
                        () -> new GearRenderer(new ScavColtA2RearSightGeoModel()))
                .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Returns the fitted handguard only when the gun is an M4A1 and the handguard is one of four
     * kinds. Any other case gives ItemStack.EMPTY, which makes renderM4a1Handguard skip.
     */
    private static ItemStack m4a1Handguard(ItemStack stack) {
        if (!(stack.getItem() instanceof M4A1Item)) {
            return ItemStack.EMPTY;
        }
        if (!(stack.getItem() instanceof FirearmItem gun)) {
            return ItemStack.EMPTY;
        }
        ItemStack handguard = FirearmItem.installedHandguard(stack);
        if (handguard.is(ModItems.M4_CARBINE_HANDGUARD.get())
                || handguard.is(ModItems.KAC_RIS_HANDGUARD.get())
                || handguard.is(ModItems.ADAR_WOODEN_HANDGUARD.get())
                || handguard.getItem() instanceof DDRisIIHandguardItem) {
            return handguard;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Chooses one cache per handguard kind. DD RIS II is tested first and uses a texture-specific
     * inner map, then the ADAR wooden and KAC RIS handguards; everything else reaching the final
     * branch is the M4 carbine handguard. For example, two scavs with RIS handguards of different
     * textures get renderers in two separate inner maps.
     */
    private void renderM4a1Handguard(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack handguard = m4a1Handguard(resolveStack(animatable));
        if (handguard.isEmpty()) {
            return;
        }
        String risTexture = handguard.getItem() instanceof DDRisIIHandguardItem ris ? ris.getTexture() : null;
        GearRenderer handguardRenderer;
        if (risTexture != null) {
            // The inner map for a texture is created on first use. overlayRendererFor prunes only
            // that inner map.
            handguardRenderer = overlayRendererFor(risIIHandguardRenderers.computeIfAbsent(risTexture,
                    ignored -> new HashMap<>()), animatable,
                    () -> new GearRenderer(new ScavDDRisIIHandguardGeoModel(risTexture)));
        } else if (handguard.is(ModItems.ADAR_WOODEN_HANDGUARD.get())) {
            handguardRenderer = overlayRendererFor(adarHandguardRenderers, animatable,
                    () -> new GearRenderer(new ScavADARWoodenHandguardGeoModel()));
        } else if (handguard.is(ModItems.KAC_RIS_HANDGUARD.get())) {
            handguardRenderer = overlayRendererFor(kacRisHandguardRenderers, animatable,
                    () -> new GearRenderer(new ScavKACRISHandguardGeoModel()));
        } else {
            handguardRenderer = overlayRendererFor(m4CarbineHandguardRenderers, animatable,
                    () -> new GearRenderer(new ScavM4CarbineHandguardGeoModel()));
        }
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    // MK12 gas block or front sight, each with its own model for 16-inch barrels.
    private void renderM4a1FrontSight(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof M4A1Item)) {
            return;
        }
        // An empty result means neither a front sight nor a gas block is fitted, so nothing is
        // drawn.
        ItemStack block = M4FrontSightItem.fittedStack(stack);
        if (block.isEmpty()) {
            return;
        }
        // The barrel is looked up separately, so the same block picks a different model depending
        // on barrel length.
        boolean long16 = AR15Barrel145Item.fittedStack(stack).getItem() instanceof MolotArms16BarrelItem;
        boolean mk12 = block.getItem() instanceof MK12GasBlockItem;
        GearRenderer blockRenderer;
        // Four combinations map to four caches. For example, an MK12 gas block with a Molot 16
        // barrel loads mk12_16.geo.json, while an M4 front sight with any other barrel uses the
        // default ScavM4FrontSightGeoModel.
        if (mk12 && long16) {
            blockRenderer = overlayRendererFor(mk12GasBlock16Renderers, animatable,
                    () -> new GearRenderer(new ScavMK12GasBlockGeoModel("geo/scav_gear/gas_block/mk12_16.geo.json")));
        } else if (mk12) {
            blockRenderer = overlayRendererFor(mk12GasBlockRenderers, animatable,
                    () -> new GearRenderer(new ScavMK12GasBlockGeoModel()));
        } else if (long16) {
            blockRenderer = overlayRendererFor(m4FrontSight16Renderers, animatable,
                    () -> new GearRenderer(new ScavM4FrontSightGeoModel("geo/scav_gear/gas_block/m4_fs_16.geo.json")));
        } else {
            blockRenderer = overlayRendererFor(m4FrontSightRenderers, animatable,
                    () -> new GearRenderer(new ScavM4FrontSightGeoModel()));
        }
        blockRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Draws the stock only when the fitted stock is an LMTSopmodStockItem. The model and cache are
     * chosen by that item's texture string, so different textures never share a renderer.
     */
    private void renderM4a1SopmodStock(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof M4A1Item)) {
            return;
        }
        ItemStack stock = LMTSopmodStockItem.fittedStack(stack);
        if (!(stock.getItem() instanceof LMTSopmodStockItem sopmod)) {
            return;
        }
        String texture = sopmod.getTexture();
        overlayRendererFor(sopmodStockRenderers.computeIfAbsent(texture, ignored -> new HashMap<>()), animatable,
                        () -> new GearRenderer(new ScavLMTSopmodStockGeoModel(texture)))
                .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * M4A1 only; drawn whenever ColtA2PistolGripItem.fittedStack returns a non-empty stack.
     */
    private void renderM4a1PistolGrip(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof M4A1Item)) {
            return;
        }
        if (ColtA2PistolGripItem.fittedStack(stack).isEmpty()) {
            return;
        }
        overlayRendererFor(a2PistolGripRenderers, animatable,
                        () -> new GearRenderer(new ScavColtA2PistolGripGeoModel()))
                .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * M4A1 only; drawn whenever ColtA2BufferTubeItem.fittedStack returns a non-empty stack.
     */
    private void renderM4a1A2BufferTube(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof M4A1Item)) {
            return;
        }
        if (ColtA2BufferTubeItem.fittedStack(stack).isEmpty()) {
            return;
        }
        overlayRendererFor(a2BufferTubeRenderers, animatable,
                        () -> new GearRenderer(new ScavColtA2BufferTubeGeoModel()))
                .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * M4A1 only; drawn whenever ADARWoodenStockItem.fittedStack returns a non-empty stack.
     */
    private void renderM4a1AdarStock(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof M4A1Item)) {
            return;
        }
        if (ADARWoodenStockItem.fittedStack(stack).isEmpty()) {
            return;
        }
        overlayRendererFor(adarStockRenderers, animatable,
                        () -> new GearRenderer(new ScavADARWoodenStockGeoModel()))
                .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * M4A1 only; drawn whenever M4SSStockItem.fittedStack returns a non-empty stack.
     */
    private void renderM4a1Stock(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof M4A1Item)) {
            return;
        }
        if (M4SSStockItem.fittedStack(stack).isEmpty()) {
            return;
        }
        overlayRendererFor(m4ssStockRenderers, animatable,
                        () -> new GearRenderer(new ScavM4SSStockGeoModel()))
                .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * There is no M4A1 type check here; whether to draw depends entirely on
     * Rotor43SuppressorItem.isFitted.
     */
    private void renderM4a1Rotor43(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!Rotor43SuppressorItem.isFitted(stack)) {
            return;
        }
        overlayRendererFor(rotor43Renderers, animatable, () -> new GearRenderer(new ScavRotor43SuppressorGeoModel()))
                .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * M4A1 only; drawn whenever USGIA2FlashHiderItem.fittedStack returns a non-empty stack.
     */
    private void renderM4a1FlashHider(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof M4A1Item)) {
            return;
        }
        if (USGIA2FlashHiderItem.fittedStack(stack).isEmpty()) {
            return;
        }
        overlayRendererFor(usgiA2FlashHiderRenderers, animatable,
                        () -> new GearRenderer(new ScavUSGIA2FlashHiderGeoModel()))
                .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * A MolotArms16BarrelItem gets its own model. Any other non-empty barrel from
     * AR15Barrel145Item.fittedStack uses ScavAR15Barrel145GeoModel.
     */
    private void renderM4a1Barrel(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof M4A1Item)) {
            return;
        }
        ItemStack barrel = AR15Barrel145Item.fittedStack(stack);
        if (barrel.isEmpty()) {
            return;
        }
        GearRenderer barrelRenderer = barrel.getItem() instanceof MolotArms16BarrelItem
                ? overlayRendererFor(molot16BarrelRenderers, animatable,
                    () -> new GearRenderer(new ScavMolotArms16BarrelGeoModel()))
                : overlayRendererFor(ar15BarrelRenderers, animatable,
                    () -> new GearRenderer(new ScavAR15Barrel145GeoModel()));
        barrelRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * True only for the Glock 17 item whose "receiver" mod stack is the Glock 17 slide item.
     */
    private static boolean hasGlockSlide(ItemStack stack) {
        if (!stack.is(ModItems.GLOCK17.get())) {
            return false;
        }
        return stack.getItem() instanceof FirearmItem gun
                && gun.getInstalledModStack(stack, "receiver").is(ModItems.GLOCK17_SLIDE.get());
    }

    private void renderGlock17Slide(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        if (!hasGlockSlide(resolveStack(animatable))) {
            return;
        }
        GearRenderer slideRenderer = overlayRendererFor(glock17SlideRenderers, animatable,
                () -> new GearRenderer(new ScavGlock17SlideGeoModel()));
        slideRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * The fitting test is delegated to AKMRearSightItem.isFitted, with no gun type check in this
     * method.
     */
    private void renderAkmRearSight(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        if (!AKMRearSightItem.isFitted(resolveStack(animatable))) {
            return;
        }
        GearRenderer sightRenderer = overlayRendererFor(akmRearSightRenderers, animatable,
                () -> new GearRenderer(new ScavAKMRearSightGeoModel()));
        sightRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Same pattern as the rear sight: AKMMuzzleBrakeItem.isFitted alone decides whether to draw.
     */
    private void renderAkmMuzzleBrake(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        if (!AKMMuzzleBrakeItem.isFitted(resolveStack(animatable))) {
            return;
        }
        GearRenderer brakeRenderer = overlayRendererFor(akmMuzzleBrakeRenderers, animatable,
                () -> new GearRenderer(new ScavAKMMuzzleBrakeGeoModel()));
        brakeRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Draws only when AK74MuzzleBrakeItem.wearsBrakeModel accepts the stack.
     */
    private void renderAk74MuzzleBrake(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        if (!AK74MuzzleBrakeItem.wearsBrakeModel(resolveStack(animatable))) {
            return;
        }
        GearRenderer brakeRenderer = overlayRendererFor(ak74MuzzleBrakeRenderers, animatable,
                () -> new GearRenderer(new ScavAK74MuzzleBrakeGeoModel()));
        brakeRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Draws only when AKS74UMuzzleBrakeItem.wearsBrakeModel accepts the stack; it uses its own
     * cache, separate from the AK74 brake.
     */
    private void renderAks74uMuzzleBrake(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        if (!AKS74UMuzzleBrakeItem.wearsBrakeModel(resolveStack(animatable))) {
            return;
        }
        GearRenderer brakeRenderer = overlayRendererFor(aks74uMuzzleBrakeRenderers, animatable,
                () -> new GearRenderer(new ScavAKS74UMuzzleBrakeGeoModel()));
        brakeRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Draws only when PBS1SuppressorItem.isFitted accepts the stack.
     */
    private void renderPbs1Suppressor(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        if (!PBS1SuppressorItem.isFitted(resolveStack(animatable))) {
            return;
        }
        GearRenderer canRenderer = overlayRendererFor(pbs1SuppressorRenderers, animatable,
                () -> new GearRenderer(new ScavPBS1SuppressorGeoModel()));
        canRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Draws only when AKMGasTubeItem.wearsTubeModel accepts the stack. Stock gas tube bones are
     * skipped in renderRecursively whether or not this draws.
     */
    private void renderAkmGasTube(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        if (!AKMGasTubeItem.wearsTubeModel(resolveStack(animatable))) {
            return;
        }
        GearRenderer tubeRenderer = overlayRendererFor(akmGasTubeRenderers, animatable,
                () -> new GearRenderer(new ScavAKMGasTubeGeoModel()));
        tubeRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * DustCoverOverlay.installedOn returns the cover-like part, if any. The TWS dog-leg rail and
     * the AK74M cover get their own models, and any other non-empty result uses the AKM dust cover
     * model.
     */
    private void renderAkmDustCover(PoseStack poseStack, ScavGearAnimatable animatable, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        net.minecraft.world.item.ItemStack cover = DustCoverOverlay.installedOn(resolveStack(animatable));
        if (cover.isEmpty()) {
            return;
        }
        GearRenderer coverRenderer;
        if (cover.is(ModItems.TWS_DOG_LEG_RAIL.get())) {
            coverRenderer = overlayRendererFor(dogLegRailRenderers, animatable,
                    () -> new GearRenderer(new ScavTWSDogLegRailGeoModel()));
        } else if (cover.is(ModItems.AK74M_DUST_COVER.get())) {
            coverRenderer = overlayRendererFor(ak74mDustCoverRenderers, animatable,
                    () -> new GearRenderer(new ScavAK74MDustCoverGeoModel()));
        } else {
            coverRenderer = overlayRendererFor(akmDustCoverRenderers, animatable,
                    () -> new GearRenderer(new ScavAKMDustCoverGeoModel()));
        }
        coverRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        // The optic test is made on the gun stack regardless of which cover branch ran above. The
        // sight is drawn after the cover so it is layered on top.
        if (!TWSDogLegRailItem.installedOptic(resolveStack(animatable)).isEmpty()) {
            overlayRendererFor(dogLegXps32Renderers, animatable,
                    () -> new GearRenderer(new ScavDogLegXPS32GeoModel()))
                    .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        }
    }

    /**
     * The Troy rail is matched by installedHandguard alone, with no firearm type check in this
     * method. Its sight is drawn only after the rail.
     */
    private void renderTroyFullLengthRail(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        if (!FirearmItem.installedHandguard(resolveStack(animatable)).is(ModItems.TROY_FULL_LENGTH_RAIL.get())) {
            return;
        }
        overlayRendererFor(troyFullLengthRailRenderers, animatable,
                        () -> new GearRenderer(new ScavTroyFullLengthRailGeoModel()))
                .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        // The sight presence is read through B10MB19HandguardItem.installedXps32 but drawn with
        // the Troy-specific sight model and cache.
        if (!B10MB19HandguardItem.installedXps32(resolveStack(animatable)).isEmpty()) {
            overlayRendererFor(troyXps32Renderers, animatable,
                            () -> new GearRenderer(new ScavTroyXPS32GeoModel()))
                    .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        }
    }

    /**
     * Handguard first, then the optional sight that sits on it. The sight cache is shared with
     * renderB30Handguard.
     */
    private void renderB10mB19Handguard(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof FirearmItem gun)) {
            return;
        }
        if (!FirearmItem.installedHandguard(stack).is(ModItems.B10M_B19_HANDGUARD.get())) {
            return;
        }
        GearRenderer handguardRenderer = overlayRendererFor(b10mB19HandguardRenderers, animatable,
                () -> new GearRenderer(new ScavB10MB19HandguardGeoModel()));
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        // installedHandguard yields a single stack, so only one of the B10M B19 and B30 methods
        // passes its handguard check per frame. The shared sight cache is therefore drawn at most
        // once.
        if (!B10MB19HandguardItem.installedXps32(stack).isEmpty()) {
            overlayRendererFor(b19Xps32Renderers, animatable,
                            () -> new GearRenderer(new ScavB19XPS32GeoModel()))
                    .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        }
    }

    /**
     * Same shape as renderB10mB19Handguard but matches the B30 handguard and uses its own model.
     * It reuses the B19 sight model for the optional sight.
     */
    private void renderB30Handguard(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof FirearmItem gun)) {
            return;
        }
        if (!FirearmItem.installedHandguard(stack).is(ModItems.B30_HANDGUARD.get())) {
            return;
        }
        GearRenderer handguardRenderer = overlayRendererFor(b30HandguardRenderers, animatable,
                () -> new GearRenderer(new ScavB30HandguardGeoModel()));
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        if (!B10MB19HandguardItem.installedXps32(stack).isEmpty()) {
            overlayRendererFor(b19Xps32Renderers, animatable,
                            () -> new GearRenderer(new ScavB19XPS32GeoModel()))
                    .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        }
    }

    /**
     * Draws the MTU002S handguard for any FirearmItem that has it installed. The optional sight
     * comes from MTU002SHandguardItem.installedXps32 and uses its own cache.
     */
    private void renderMtu002sHandguard(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof FirearmItem)) {
            return;
        }
        if (!FirearmItem.installedHandguard(stack).is(ModItems.MTU002S_HANDGUARD.get())) {
            return;
        }
        overlayRendererFor(mtu002sHandguardRenderers, animatable,
                        () -> new GearRenderer(new ScavMTU002SHandguardGeoModel()))
                .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        if (!MTU002SHandguardItem.installedXps32(stack).isEmpty()) {
            overlayRendererFor(mtu002sXps32Renderers, animatable,
                            () -> new GearRenderer(new ScavMTU002SXps32GeoModel()))
                    .render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        }
    }

    /**
     * Each handguard method from here down checks only that the stack is a FirearmItem and that
     * installedHandguard is one specific item, so any firearm holding that part draws it. This one
     * matches the SOK-12 polymer handguard.
     */
    private void renderSok12Handguard(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof FirearmItem)) {
            return;
        }
        if (!FirearmItem.installedHandguard(stack).is(ModItems.SOK_12_POLYMER_HANDGUARD.get())) {
            return;
        }
        GearRenderer handguardRenderer = overlayRendererFor(sok12HandguardRenderers, animatable,
                () -> new GearRenderer(new ScavSOK12HandguardGeoModel()));
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Matches only the AK100 handguard item.
     */
    private void renderAk100Handguard(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof FirearmItem gun)) {
            return;
        }
        if (!FirearmItem.installedHandguard(stack).is(ModItems.AK100_HANDGUARD.get())) {
            return;
        }
        GearRenderer handguardRenderer = overlayRendererFor(ak100HandguardRenderers, animatable,
                () -> new GearRenderer(new ScavAK100HandguardGeoModel()));
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Delegates the whole test to MOEAKMHandguardOverlays.installedOn and draws when it returns a
     * non-empty stack.
     */
    private void renderMoeHandguard(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        if (MOEAKMHandguardOverlays.installedOn(resolveStack(animatable)).isEmpty()) {
            return;
        }
        GearRenderer handguardRenderer = overlayRendererFor(moeHandguardRenderers, animatable,
                () -> new GearRenderer(new ScavMOEAKMHandguardGeoModel()));
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Matches the CAF wooden foregrip as the installed handguard and draws it through a
     * handguard-style overlay.
     */
    private void renderCafForegrip(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof FirearmItem gun)) {
            return;
        }
        if (!FirearmItem.installedHandguard(stack).is(ModItems.CAF_WOODEN_FOREGRIP.get())) {
            return;
        }
        GearRenderer handguardRenderer = overlayRendererFor(cafForegripRenderers, animatable,
                () -> new GearRenderer(new ScavCAFWoodenForegripGeoModel()));
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Matches only the AK74M polymer handguard item.
     */
    private void renderAk74mHandguard(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof FirearmItem gun)) {
            return;
        }
        if (!FirearmItem.installedHandguard(stack).is(ModItems.AK74M_POLYMER_HANDGUARD.get())) {
            return;
        }
        GearRenderer handguardRenderer = overlayRendererFor(ak74mPolymerHandguardRenderers, animatable,
                () -> new GearRenderer(new ScavAK74MPolymerHandguardGeoModel()));
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Matches only the VPO136 handguard item.
     */
    private void renderVpo136Handguard(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof FirearmItem gun)) {
            return;
        }
        if (!FirearmItem.installedHandguard(stack).is(ModItems.VPO136_HANDGUARD.get())) {
            return;
        }
        GearRenderer handguardRenderer = overlayRendererFor(vpo136HandguardRenderers, animatable,
                () -> new GearRenderer(new ScavVPO136HandguardGeoModel()));
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Matches only the AKM wooden handguard item.
     */
    private void renderAkmHandguard(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof FirearmItem gun)) {
            return;
        }
        if (!FirearmItem.installedHandguard(stack).is(ModItems.AKM_WOODEN_HANDGUARD.get())) {
            return;
        }
        GearRenderer handguardRenderer = overlayRendererFor(akmWoodHandguardRenderers, animatable,
                () -> new GearRenderer(new ScavAKMWoodenHandguardGeoModel()));
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Matches only the AK74 wooden handguard item.
     */
    private void renderAk74Handguard(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack stack = resolveStack(animatable);
        if (!(stack.getItem() instanceof FirearmItem gun)) {
            return;
        }
        if (!FirearmItem.installedHandguard(stack).is(ModItems.AK74_WOODEN_HANDGUARD.get())) {
            return;
        }
        GearRenderer handguardRenderer = overlayRendererFor(ak74WoodHandguardRenderers, animatable,
                () -> new GearRenderer(new ScavAK74WoodenHandguardGeoModel()));
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * Returns the handguard Item for an AKS-74U fitted with its wooden or B11 handguard, and null
     * in every other case. This includes other guns, non-firearms and other handguards. Both the
     * bone filter in renderRecursively and renderAks74uHandguard rely on it, so the hidden bone
     * and the drawn overlay always agree.
     */
    private static Item installedAks74uHandguard(ItemStack stack) {
        if (!stack.is(ModItems.AKS_74U.get())) {
            return null;
        }
        if (!(stack.getItem() instanceof FirearmItem gun)) {
            return null;
        }
        ItemStack handguard = FirearmItem.installedHandguard(stack);
        if (handguard.is(ModItems.AKS74U_WOODEN_HANDGUARD.get())
                || handguard.is(ModItems.AKS74U_B11_HANDGUARD.get())) {
            return handguard.getItem();
        }
        return null;
    }

    /**
     * Used per bone in renderRecursively to decide whether the stock handguard bone is hidden.
     */
    private static boolean hasAks74uCustomHandguard(ItemStack stack) {
        return installedAks74uHandguard(stack) != null;
    }

    /**
     * MP5ItemRenderer.installedHandguard decides whether any handguard is present. The HX5 item
     * gets its own model, and every other non-empty result uses the WT handguard model.
     */
    private void renderMp5Handguard(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        ItemStack handguard = MP5ItemRenderer.installedHandguard(resolveStack(animatable));
        if (handguard.isEmpty()) {
            return;
        }
        GearRenderer handguardRenderer = handguard.is(ModItems.MP5_HX5_HANDGUARD.get())
                ? overlayRendererFor(mp5Hx5HandguardRenderers, animatable,
                    () -> new GearRenderer(new ScavMP5HX5HandguardGeoModel()))
                : overlayRendererFor(mp5WtHandguardRenderers, animatable,
                    () -> new GearRenderer(new ScavMP5WtHandguardGeoModel()));
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    /**
     * The B11 handguard is compared by item identity; the only other value
     * installedAks74uHandguard can return is the wooden handguard, which takes the second branch.
     */
    private void renderAks74uHandguard(PoseStack poseStack, ScavGearAnimatable animatable,
            MultiBufferSource bufferSource, int packedLight, float partialTick) {
        Item handguard = installedAks74uHandguard(resolveStack(animatable));
        if (handguard == null) {
            return;
        }
        GearRenderer handguardRenderer = handguard == ModItems.AKS74U_B11_HANDGUARD.get()
                ? overlayRendererFor(aks74uB11HandguardRenderers, animatable,
                    () -> new GearRenderer(new ScavAKS74UB11HandguardGeoModel()))
                : overlayRendererFor(aks74uHandguardRenderers, animatable,
                    () -> new GearRenderer(new ScavAKS74UWoodenHandguardGeoModel()));
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }
}
