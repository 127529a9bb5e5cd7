/*
 * Chooses the gear model drawn on a corpse for one equipment slot. It reads the item in that slot
 * from the corpse snapshot, drops weapons other than holstered pistols, and looks the item up in
 * the scav or player visual table, depending on the corpse type. When nothing resolves, model and
 * texture fall back to FALLBACK, and hasVisual reports the same lookup so callers can tell. The
 * animation file depends only on the corpse type, and each frame the ragdoll pose is applied after
 * the base animation step.
 */
package syvilor.client.model;

import syvilor.client.model.scav.ScavGearVisual;
import syvilor.client.model.scav.ScavGearVisuals;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class CorpseGearGeoModel extends GeoModel<CorpseGearAnimatable> {
    /**
     * Returned by getModelResource and getTextureResource whenever resolveVisual yields null.
     */
    private static final ResourceLocation FALLBACK = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "animations/corpse_scav.animation.json"
    );
    /**
     * Fixed at construction, so each instance serves exactly one slot of the corpse.
     */
    private final EquipmentSlotType slot;

    public CorpseGearGeoModel(EquipmentSlotType slot) {
        this.slot = slot;
    }

    public EquipmentSlotType getSlot() {
        return slot;
    }

    /**
     * Returns null for an empty slot, for a weapon that fails canRenderCorpseWeapon, or for an
     * item absent from the chosen table; it reruns the whole lookup on every call.
     */
    private ScavGearVisual resolveVisual(CorpseGearAnimatable animatable) {
        PlacedItem placed = animatable.getCorpse().getSnapshot().getEquippedItem(slot);
        if (placed == null) return null;
        ItemStack stack = placed.getItem().getStack();
        // A GLOCK17 in HOLSTER passes this check, but the same pistol in any other weapon-category
        // slot returns null here.
        if (slot.getCategory() == EquipmentSlotType.Category.WEAPON && !canRenderCorpseWeapon(stack)) {
            return null;
        }
        // Scav corpses use the scav gear visuals; player corpses use their own mapping.
        return animatable.getCorpse().isScavCorpse()
                ? ScavGearVisuals.get(stack.getItem())
                : CorpsePlayerGearVisuals.get(stack.getItem());
    }

    private boolean canRenderCorpseWeapon(ItemStack stack) {
        // True only for the HOLSTER slot holding an M9A3, GLOCK17 or MP443; any other weapon stack
        // is not drawn.
        return slot == EquipmentSlotType.HOLSTER && (
                stack.is(ModItems.M9A3.get()) ||
                stack.is(ModItems.GLOCK17.get()) ||
                stack.is(ModItems.MP443.get())
        );
    }

    @Override
    public ResourceLocation getModelResource(CorpseGearAnimatable animatable) {
        ScavGearVisual visual = resolveVisual(animatable);
        return visual != null ? visual.geo() : FALLBACK;
    }

    @Override
    public ResourceLocation getTextureResource(CorpseGearAnimatable animatable) {
        ScavGearVisual visual = resolveVisual(animatable);
        return visual != null ? visual.texture() : FALLBACK;
    }

    @Override
    public ResourceLocation getAnimationResource(CorpseGearAnimatable animatable) {
        // Picked by the corpse type alone, whatever the slot or the resolved visual.
        return animatable.getCorpse().isScavCorpse()
                ? ResourceLocation.fromNamespaceAndPath("syvilor", "animations/corpse_scav.animation.json")
                : ResourceLocation.fromNamespaceAndPath("syvilor", "animations/corpse_player.animation.json");
    }

    public boolean hasVisual(CorpseGearAnimatable animatable) {
        // Runs the same lookup as the resource getters, so it is true exactly when they return a
        // visual rather than FALLBACK.
        return resolveVisual(animatable) != null;
    }

    /**
     * Apply ragdoll rotations to gear bones each frame.
     */
    @Override
    public void setCustomAnimations(CorpseGearAnimatable animatable, long instanceId, AnimationState<CorpseGearAnimatable> animationState) {
        // Calling super first means the ragdoll rotations are applied after the base
        // custom-animation step of each frame.
        super.setCustomAnimations(animatable, instanceId, animationState);
        CorpseRagdollPoseApplier.apply(this, animatable.getCorpse());
    }
}
