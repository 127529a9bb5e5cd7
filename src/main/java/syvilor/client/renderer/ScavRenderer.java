/*
 * Renders scav entities through GeckoLib, with the scav geo model unless a subclass passes
 * another. The protected constructor sets the shadow and adds one gear render layer for each of
 * the listed equipment slots. applyBodyRotation forwards to the base renderer's rotation step,
 * with the entity's own scale, so callers can orient a pose stack the same way.
 */
package syvilor.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.model.ScavGeoModel;
import syvilor.client.renderer.layer.ScavGearRenderLayer;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ScavRenderer extends GeoEntityRenderer<ScavEntity> {
    /**
     * Plain scavs use the default scav model.
     */
    public ScavRenderer(EntityRendererProvider.Context context) {
        this(context, new ScavGeoModel());
    }

    /**
     * Subclasses pass their own model here and still get all the gear layers below.
     */
    protected ScavRenderer(EntityRendererProvider.Context context, ScavGeoModel model) {
        super(context, model);
        // A subclass may overwrite this after calling super, as the Killa renderer does with 0.5.
        this.shadowRadius = 0.4F;
        // One gear render layer per rendered equipment slot.
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.BACKPACK));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.TACTICAL_RIG));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.BODY_ARMOR));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.HEADWEAR));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.EARPIECE));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.EYEWEAR));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.FACE_COVER));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.HOLSTER));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.ON_SLING));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.ON_BACK));
        addRenderLayer(new ScavGearRenderLayer(this, EquipmentSlotType.SCABBARD));
    }

    /**
     * Exposes the protected applyRotations so code outside the renderer can apply the same body
     * rotation.
     */
    public void applyBodyRotation(ScavEntity entity, PoseStack poseStack, float ageInTicks, float lerpBodyRot, float partialTick) {
        applyRotations(entity, poseStack, ageInTicks, lerpBodyRot, partialTick, entity.getScale());
    }
}
