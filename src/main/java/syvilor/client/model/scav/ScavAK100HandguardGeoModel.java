/*
 * Renders the AK100 handguard on a scav and toggles its foregrip bone. Geometry and texture are
 * fixed; the animation comes from the item in the animatable's equipment slot, or from the scav
 * when that slot is empty. On each custom-animation pass the same held stack is checked for a
 * fitted KAC vertical foregrip and the kacvfg bone is shown or hidden to match.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * AK100 handguard model for the Scav render layer. Shows the {@code kacvfg}
 * bone only when a KAC vertical foregrip is fitted to the held weapon.
 */
public class ScavAK100HandguardGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/handguard/ak100.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/ak74m_polymer.png");
    }

    @Override
    public void setCustomAnimations(ScavGearAnimatable animatable, long instanceId,
                                    AnimationState<ScavGearAnimatable> animationState) {
        // The base handling runs first, and the visibility change is applied after it.
        super.setCustomAnimations(animatable, instanceId, animationState);

        // When the slot is null or empty, heldStack passes ItemStack.EMPTY, so the foregrip check
        // still gets a non-null stack.
        boolean fitted = KACVerticalForegripItem.isFittedTo(heldStack(animatable));
        // Visibility is set on every call, so removing the foregrip hides the bone again. If the
        // geometry has no kacvfg bone, nothing happens.
        getBone("kacvfg").ifPresent(b -> b.setHidden(!fitted));
    }

    /**
     * Reads the stack in the scav slot this animatable is bound to, and returns ItemStack.EMPTY
     * for a null or empty slot.
     */
    private static ItemStack heldStack(ScavGearAnimatable animatable) {
        var slot = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        return (slot != null && !slot.isEmpty())
                ? slot.getItem().getItem().getStack() : ItemStack.EMPTY;
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        // Same slot lookup as heldStack. An empty result falls back to the scav-wide animation,
        // and anything else resolves from the stack itself.
        var slot = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        ItemStack stack = (slot != null && !slot.isEmpty())
                ? slot.getItem().getItem().getStack() : ItemStack.EMPTY;
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
