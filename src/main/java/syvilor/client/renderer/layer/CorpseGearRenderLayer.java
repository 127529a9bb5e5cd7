package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import syvilor.client.model.CorpseGearAnimatable;
import syvilor.client.model.CorpseGearGeoModel;
import syvilor.client.renderer.CorpseRenderer;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Renders the gear of one equipment slot on a {@link CorpseEntity} via GeckoLib.
 *
 * <p>Each layer holds its own {@link CorpseGearGeoModel} for the slot and a
 * {@link GearRenderer} built with it.
 */
public class CorpseGearRenderLayer extends GeoRenderLayer<CorpseEntity> {

    /**
     * The model is built for one slot, so each equipment slot needs its own layer instance.
     */
    private final CorpseGearGeoModel geoModel;
    private final GearRenderer renderer;

    /**
     * Per-corpse gear animatables, keyed by entity id, so the same animatable
     * is reused across frames instead of being created on every render.
     */
    private final Map<Integer, CorpseGearAnimatable> animatables = new HashMap<>();

    public CorpseGearRenderLayer(GeoRenderer<CorpseEntity> entityRenderer, EquipmentSlotType slot) {
        super(entityRenderer);
        this.geoModel = new CorpseGearGeoModel(slot);
        this.renderer = new GearRenderer(geoModel);
    }

    private CorpseGearAnimatable getOrCreate(CorpseEntity corpse) {
        CorpseGearAnimatable existing = animatables.get(corpse.getId());
        // An entity id can later belong to a different corpse. The identity check swaps in a fresh
        // animatable instead of reusing one tied to the old entity.
        if (existing != null && existing.getCorpse() == corpse) return existing;
        CorpseGearAnimatable created = new CorpseGearAnimatable(corpse);
        // Drop entries whose corpse has left the world so they do not accumulate.
        animatables.values().removeIf(a -> a.getCorpse().isRemoved());
        animatables.put(corpse.getId(), created);
        return created;
    }

    @Override
    public void render(
            PoseStack poseStack,
            CorpseEntity animatable,
            BakedGeoModel bakedModel,
            @Nullable RenderType renderType,
            MultiBufferSource bufferSource,
            @Nullable VertexConsumer buffer,
            float partialTick,
            int packedLight,
            int packedOverlay) {

        // Created even when the slot turns out empty, so the map gets an entry for every corpse id
        // this layer renders.
        CorpseGearAnimatable gearAnimatable = getOrCreate(animatable);

        // Nothing to show for this slot: render nothing.
        if (!geoModel.hasVisual(gearAnimatable)) return;

        poseStack.pushPose();

        // Gear follows the body rotation only when the parent is a CorpseRenderer; otherwise it is
        // drawn unrotated.
        if (getRenderer() instanceof CorpseRenderer corpseRenderer) {
            // Whole ticks plus the frame fraction, e.g. 40 ticks + 0.25 gives 40.25.
            float ageInTicks = animatable.tickCount + partialTick;
            corpseRenderer.applyBodyRotation(animatable, poseStack, ageInTicks, partialTick);
        }

        renderer.render(poseStack, gearAnimatable, bufferSource, null, null, packedLight, partialTick);
        // Pops the rotation so it does not leak into later layers.
        poseStack.popPose();
    }

    /** GeoObjectRenderer that uses the corpse's entity id as the instance id. */
    private static class GearRenderer extends GeoObjectRenderer<CorpseGearAnimatable> {

        GearRenderer(GeoModel<CorpseGearAnimatable> model) {
            super(model);
        }

        @Override
        public long getInstanceId(CorpseGearAnimatable animatable) {
            // GeckoLib keys animation state by instance id. Using the entity id gives each corpse
            // its own state while all corpses share one renderer.
            return animatable.getCorpse().getId();
        }

        @Override
        public void preRender(PoseStack poseStack, CorpseGearAnimatable animatable, software.bernie.geckolib.cache.object.BakedGeoModel model, @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
            // Only applies the model scale.
            scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
        }

        /**
         * Applies the visor bone handling for the stack equipped in this
         * gear's slot before rendering each bone.
         */
        @Override
        public void renderRecursively(PoseStack poseStack, CorpseGearAnimatable animatable,
                                      software.bernie.geckolib.cache.object.GeoBone bone,
                                      RenderType renderType, MultiBufferSource bufferSource,
                                      VertexConsumer buffer, boolean isReRender, float partialTick,
                                      int packedLight, int packedOverlay, int colour) {
            // Runs for every bone before super draws it, and looks up the slot stack again on each
            // call.
            MaskaVisorBone.apply(bone, slotStack(animatable));
            super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource,
                    buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }

        private net.minecraft.world.item.ItemStack slotStack(CorpseGearAnimatable animatable) {
            // Only a CorpseGearGeoModel knows its slot; any other model yields EMPTY.
            if (this.getGeoModel() instanceof CorpseGearGeoModel gearModel) {
                syvilor.inventory.grid.PlacedItem placed =
                        animatable.getCorpse().getSnapshot().getEquippedItem(gearModel.getSlot());
                // An empty slot gives EMPTY, never null, so MaskaVisorBone.apply always receives a
                // stack.
                return placed == null
                        ? net.minecraft.world.item.ItemStack.EMPTY
                        : placed.getItem().getStack();
            }
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
    }
}
