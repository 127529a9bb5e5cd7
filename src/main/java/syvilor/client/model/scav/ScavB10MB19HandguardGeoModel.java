/*
 * Gives GeckoLib a handguard part for a scav and, on each custom-animation pass, shows or hides
 * its kacvfg bone according to whether the foregrip is fitted to the stack in the animatable's
 * slot. heldStack is the single lookup behind both the bone toggle and the animation choice, so
 * both always read the same stack.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

/**
 * B-10M foregrip with B-19 handguard; the KAC foregrip bone shows only when it is fitted to the held gun.
 */
public class ScavB10MB19HandguardGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/scav_gear/handguard/b10m_b19.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74m_polymer.png");
    }

    @Override
    public void setCustomAnimations(ScavGearAnimatable animatable, long instanceId,
                                    software.bernie.geckolib.animation.AnimationState<ScavGearAnimatable> animationState) {
        // The base pass runs first, so the visibility set below is applied on top of what it
        // leaves.
        super.setCustomAnimations(animatable, instanceId, animationState);
        boolean fitted = KACVerticalForegripItem.isFittedTo(heldStack(animatable));
        // getBone returns an Optional, so a geometry without a kacvfg bone is left untouched
        // instead of failing.
        getBone("kacvfg").ifPresent(b -> b.setHidden(!fitted));
    }

    private static ItemStack heldStack(ScavGearAnimatable animatable) {
        EquipmentSlotData slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // Null and empty slots both map to ItemStack.EMPTY and never to null, so isFittedTo and
        // isEmpty always receive a stack.
        return slotData != null && !slotData.isEmpty()
                ? slotData.getItem().getItem().getStack()
                : ItemStack.EMPTY;
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        ItemStack stack = heldStack(animatable);
        // An empty stack falls back to the scav-wide animation; otherwise the stack selects it.
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
