package syvilor.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.model.CorpseRagdollPoseApplier;
import syvilor.client.renderer.layer.CorpseGearRenderLayer;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for corpses. A scav corpse uses the scav body, a player corpse the player body
 * with its owner's skin while the owner is known to this client. One gear layer per equipment slot
 * draws what the corpse snapshot still carries.
 */
public class CorpseRenderer extends GeoEntityRenderer<CorpseEntity> {

    private static final ResourceLocation SCAV_SKIN = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/scav/scav_1.png");
    private static final ResourceLocation DEFAULT_SKIN = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public CorpseRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(CorpseEntity corpse) {
                return corpse.isScavCorpse()
                        ? ResourceLocation.fromNamespaceAndPath("syvilor", "geo/player/scav.geo.json")
                        : ResourceLocation.fromNamespaceAndPath("syvilor", "geo/player/player.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(CorpseEntity corpse) {
                if (corpse.isScavCorpse()) return SCAV_SKIN;
                // The owner's skin is known only while that player is in this client's level.
                Minecraft mc = Minecraft.getInstance();
                if (mc.level != null && corpse.getOwnerUUID() != null
                        && mc.level.getPlayerByUUID(corpse.getOwnerUUID()) instanceof AbstractClientPlayer owner) {
                    return owner.getSkin().texture();
                }
                return DEFAULT_SKIN;
            }

            @Override
            public ResourceLocation getAnimationResource(CorpseEntity corpse) {
                // The same files the gear layers play, so body and gear hold the same pose.
                return corpse.isScavCorpse()
                        ? ResourceLocation.fromNamespaceAndPath("syvilor", "animations/corpse_scav.animation.json")
                        : ResourceLocation.fromNamespaceAndPath("syvilor", "animations/corpse_player.animation.json");
            }

            @Override
            public void setCustomAnimations(CorpseEntity corpse, long instanceId, AnimationState<CorpseEntity> animationState) {
                super.setCustomAnimations(corpse, instanceId, animationState);
                CorpseRagdollPoseApplier.apply(this, corpse);
            }
        });
        this.shadowRadius = 0.4F;
        // One gear layer per slot that can show on a corpse, drawn in this order.
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.BACKPACK));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.TACTICAL_RIG));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.BODY_ARMOR));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.HEADWEAR));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.EARPIECE));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.EYEWEAR));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.FACE_COVER));
        addRenderLayer(new CorpseGearRenderLayer(this, EquipmentSlotType.HOLSTER));
    }

    /**
     * Public entry to applyRotations with the corpse's own heading, so the gear layers turn with
     * the body.
     */
    public void applyBodyRotation(CorpseEntity corpse, PoseStack poseStack, float ageInTicks, float partialTick) {
        applyRotations(corpse, poseStack, ageInTicks, corpse.getYRot(), partialTick, 1.0F);
    }
}
