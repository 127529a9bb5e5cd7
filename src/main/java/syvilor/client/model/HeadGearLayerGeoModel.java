package syvilor.client.model;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.StanceClientData;
import syvilor.client.model.scav.ScavGearVisual;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;

/**
 * Worn-layer model for the gear in one head slot (earpieces, eyewear, face cover). Geo and
 * texture are the player visuals of the worn item, the same files a player corpse shows, posed
 * like the headwear layers.
 */
public class HeadGearLayerGeoModel extends PlayerLayerGeoModel {

    /** Returned for geo and texture when nothing with a visual is worn in the slot. */
    private static final ResourceLocation FALLBACK = ResourceLocation.fromNamespaceAndPath("syvilor",
            "animations/player.animation.json");

    private final EquipmentSlotType slot;

    public HeadGearLayerGeoModel(EquipmentSlotType slot) {
        this.slot = slot;
    }

    /** Null when there is no player, no character, nothing in the slot or no visual for the item. */
    private ScavGearVisual resolveVisual(PlayerStanceAnimatable animatable) {
        if (animatable == null || animatable.getPlayer() == null) return null;
        CharacterData data = ClientPlayerData.resolveFor(animatable.getPlayer());
        if (data == null) return null;
        PlacedItem worn = data.getEquippedItem(slot);
        return worn != null ? CorpsePlayerGearVisuals.get(worn.getItem().getStack().getItem()) : null;
    }

    /** Whether the slot holds an item with a worn visual. */
    public boolean hasVisual(PlayerStanceAnimatable animatable) {
        return resolveVisual(animatable) != null;
    }

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        ScavGearVisual visual = resolveVisual(animatable);
        return visual != null ? visual.geo() : FALLBACK;
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        ScavGearVisual visual = resolveVisual(animatable);
        return visual != null ? visual.texture() : FALLBACK;
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }

    @Override
    public void setCustomAnimations(
            PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // Same head pose as the headwear layers, so the gear stays on the head.
        float stanceTilt = StanceClientData.resolvePoseProgress(animatable.getPlayer()) *
                switch (StanceClientData.resolveStance(animatable.getPlayer())) {
                    case CROUCHING -> 0.45F;
                    case PRONE -> Mth.HALF_PI;
                    default -> 0.0F;
                };
        float toRad = (float) Math.PI / 180.0F;
        float pitchCounter = animatable.getStance() == StanceType.CROUCHING ? 0.15F : 0.70F;

        getBone("Head").ifPresent(b -> b.setRotX(-animatable.headPitch * pitchCounter * toRad + stanceTilt));
    }
}
