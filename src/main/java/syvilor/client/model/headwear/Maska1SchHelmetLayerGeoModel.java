/*
 * Poses the worn 1SCH gas mask. After the base pose, setCustomAnimations hands the visor bone to
 * MaskaVisorBone, using the headwear stack read from the player's character data. It then sets the
 * Head bone's X rotation from the damped head pitch and the stance tilt, the same way as the other
 * headwear layers. wornHelmet is the only link between the rendered player and that stack.
 */
package syvilor.client.model.headwear;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.renderer.layer.MaskaVisorBone;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;

/**
 * Full-body geo mesh + procedural pose for the 1SCH gas mask.
 *
 * <p>Applies {@link MaskaVisorBone} using the currently worn headwear stack.
 */
public class Maska1SchHelmetLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/maska_1sch_ke.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/maska_1sch_ke.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }

    @Override
    public void setCustomAnimations(
            PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // The visor is applied after super so that it starts from the base pose. It runs before
        // the Head rotation, which touches only the Head bone.
        MaskaVisorBone.applyTo(this, wornHelmet(animatable));

        // The tilt is scaled by pose progress. For example, crouching at full progress gives 0.45
        // rad, and prone at progress 0.5 gives about 0.785 rad.
        float stanceTilt = StanceClientData.resolvePoseProgress(animatable.getPlayer()) *
                switch (StanceClientData.resolveStance(animatable.getPlayer())) {
                    case CROUCHING -> 0.45F;
                    case PRONE -> Mth.HALF_PI;
                    default -> 0.0F;
                };
        float toRad = (float) Math.PI / 180.0F;
        // The damping factor comes from the animatable's stance, not from StanceClientData.
        float pitchCounter = animatable.getStance() == StanceType.CROUCHING ? 0.15F : 0.70F;

        // Example: a 30 degree pitch gives -0.367 rad with no tilt, or 0.371 rad when fully
        // crouched. Nothing happens if there is no Head bone.
        getBone("Head").ifPresent(b -> b.setRotX(-animatable.headPitch * pitchCounter * toRad + stanceTilt));
    }

    /**
     * Walks from the player through the character data and the headwear slot to the stack. Any
     * missing step yields ItemStack.EMPTY, so MaskaVisorBone always receives a non-null stack.
     */
    private static ItemStack wornHelmet(PlayerStanceAnimatable animatable) {
        CharacterData character = ClientPlayerData.resolveFor(animatable.getPlayer());
        // The client may have no character data for this player.
        if (character == null) {
            return ItemStack.EMPTY;
        }
        EquipmentSlotData slot = character.getSlot(EquipmentSlotType.HEADWEAR);
        // An empty or absent slot is treated the same as having no mask stack.
        if (slot == null || slot.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Unwraps the slot item down to its ItemStack.
        return slot.getItem().getItem().getStack();
    }
}
