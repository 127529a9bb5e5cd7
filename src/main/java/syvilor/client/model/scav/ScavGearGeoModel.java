/*
 * Renders whatever item one scav equipment slot carries. The model and texture come from the
 * ScavGearVisuals entry for the stack's Item, and the animation comes from the stack or from the
 * scav. When the scav has an active weapon slot, every other weapon slot resolves to nothing.
 * setCustomAnimations hands the stack to the weapon-mod bone helper and the dust-cover overlay.
 * For the AKM and AK-74 family, it then shows only the magazine bones that match the loaded
 * magazine.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.client.model.weapon.WeaponModBones;
import syvilor.client.renderer.weaponmod.DustCoverOverlay;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.FirearmItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Renders the item carried in one scav equipment slot, using the visual
 * registered for its Item in {@link ScavGearVisuals}.
 */
public class ScavGearGeoModel extends GeoModel<ScavGearAnimatable> {
    /**
     * Holds the scav-wide animation file. It is also what the model and texture getters return
     * when the slot has no visual.
     */
    private static final ResourceLocation ANIMATION =
        ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scav.animation.json");
    /** Animation for the 6Kh5 bayonet. */
    private static final ResourceLocation SIX_KH5_ANIMATION =
        ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scav_6kh5.animation.json");

    /**
     * This is the one slot this instance draws, fixed at construction. Every lookup below reads
     * this field, not animatable.getSlot().
     */
    private final EquipmentSlotType slot;

    public ScavGearGeoModel(EquipmentSlotType slot) {
        this.slot = slot;
    }

    public EquipmentSlotType getSlot() {
        return slot;
    }

    /**
     * A weapon slot is hidden when the scav has another weapon slot active.
     */
    private boolean isHiddenInactiveWeaponSlot(ScavGearAnimatable animatable) {
        // Armour and other non-weapon slots are never hidden by this rule.
        if (slot.getCategory() != EquipmentSlotType.Category.WEAPON) return false;

        EquipmentSlotType activeSlot = animatable.getScav().getActiveWeaponSlot();
        // With no active weapon slot (null), all weapon slots stay visible; with one, only that
        // slot draws.
        return activeSlot != null && activeSlot != slot;
    }

    private ScavGearVisual resolveVisual(ScavGearAnimatable animatable) {
        if (isHiddenInactiveWeaponSlot(animatable)) return null;

        var slotData = animatable.getScav().getEquipmentSlot(slot);
        // A null or empty slot means nothing to render.
        if (slotData == null || slotData.isEmpty()) return null;

        var item = slotData.getItem().getItem();
        // The registry is keyed by the stack's Item, so every stack of the same item shares one
        // visual; a null result counts as no visual.
        return ScavGearVisuals.get(item.getStack().getItem());
    }

    /** The carried item in this slot, if any — drives which sub-bones show. */
    private net.minecraft.world.item.ItemStack resolveStack(ScavGearAnimatable animatable) {
        // This applies the same hiding rule as resolveVisual, so a hidden weapon slot gives null
        // and the magazine logic below skips it.
        if (isHiddenInactiveWeaponSlot(animatable)) return null;

        var slotData = animatable.getScav().getEquipmentSlot(slot);
        // Returns null, not ItemStack.EMPTY, when there is nothing, and every caller here tests
        // for null.
        return slotData != null && !slotData.isEmpty() ? slotData.getItem().getItem().getStack() : null;
    }

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        ScavGearVisual visual = resolveVisual(animatable);
        return visual != null ? visual.geo() : ANIMATION;
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        ScavGearVisual visual = resolveVisual(animatable);
        return visual != null ? visual.texture() : ANIMATION;
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var stack = resolveStack(animatable);
        if (stack != null) {
            // The bayonet is tested before the firearm check and has its own animation file. Any
            // other non-firearm item falls through to the scav-wide animation.
            if (stack.is(ModItems.SIX_KH5_BAYONET.get())) return SIX_KH5_ANIMATION;
            if (stack.getItem() instanceof FirearmItem) return ScavGeoModel.resolveAnimationForStack(stack);
        }
        return ScavGeoModel.resolveAnimation(animatable.getScav());
    }

    /** Whether this slot currently renders anything. */
    public boolean hasVisual(ScavGearAnimatable animatable) {
        // This is true exactly when the model and texture come from a registered visual rather
        // than the fallback.
        return resolveVisual(animatable) != null;
    }

    @Override
    public void setCustomAnimations(ScavGearAnimatable animatable, long instanceId,
                                    software.bernie.geckolib.animation.AnimationState<ScavGearAnimatable> animationState) {
        var stack = resolveStack(animatable);
        WeaponModBones.applyMountBone(this, stack);
        DustCoverOverlay.hideStockDustCover(this);

        // A null stack or an item that is not a firearm gets no magazine-bone handling.
        if (stack != null && stack.getItem() instanceof FirearmItem gun) {
            // AKM geo: show the "6l23" bone only with an AK-103 magazine loaded,
            // the "ak55" bone otherwise.
            if (stack.getItem() instanceof AKMItem akm && getBone("6l23").isPresent()) {
                // Example: with an AK-103 30-round magazine loaded, ak103 is true, so 6l23 shows
                // and ak55 hides; an empty gun or any other magazine reverses that. The early
                // return stops the AK-74 rules below from also running. An AKM geometry without a
                // 6l23 bone falls through to the family check instead.
                boolean ak103 = akm.hasMagazineLoaded(stack)
                    && akm.getLoadedMagazineItem(stack) == ModItems.AK103_MAG_30.get();
                getBone("6l23").ifPresent(b -> b.setHidden(!ak103));
                getBone("ak55").ifPresent(b -> b.setHidden(ak103));
                return;
            }

            // Only the AK-74 family swaps magazine bones by the loaded magazine.
            if (!stack.is(ModItems.AK74.get())
                    && !(stack.getItem() instanceof AK74MItem)
                    && !stack.is(ModItems.AKS_74U.get())) return;

            // Worked cases for a loaded AK-74-family gun. AK74_MAG_30 shows mag and 6l20.
            // AKM_MAG_30 shows mag and ak55. MOLOT_MAG_75 or AK74_6L31_MAG_60 shows only mag. Any
            // other magazine shows mag, 6l23 and ak103. With no magazine, every one of these bones
            // is hidden. Magazine items are compared by identity against the registered items.
            boolean magHidden = !gun.hasMagazineLoaded(stack);
            boolean loaded6l20 = !magHidden
                && gun.getLoadedMagazineItem(stack) == ModItems.AK74_MAG_30.get();
            getBone("mag").ifPresent(b -> b.setHidden(magHidden));
            getBone("6l20").ifPresent(b -> b.setHidden(magHidden || !loaded6l20));

            boolean loadedAk55 = !magHidden
                && gun.getLoadedMagazineItem(stack) == ModItems.AKM_MAG_30.get();
            boolean loadedMolot = !magHidden
                && gun.getLoadedMagazineItem(stack) == ModItems.MOLOT_MAG_75.get();
            boolean loaded6l31 = !magHidden
                && gun.getLoadedMagazineItem(stack) == ModItems.AK74_6L31_MAG_60.get();
            getBone("6l20").ifPresent(b -> b.setHidden(magHidden || !loaded6l20 || loaded6l31));
            getBone("6l23").ifPresent(b -> b.setHidden(
                magHidden || loaded6l20 || loadedAk55 || loadedMolot || loaded6l31));
            getBone("ak55").ifPresent(b -> b.setHidden(magHidden || !loadedAk55));
            getBone("ak103").ifPresent(b -> b.setHidden(
                magHidden || loaded6l20 || loadedAk55 || loadedMolot || loaded6l31));
        }
    }
}
