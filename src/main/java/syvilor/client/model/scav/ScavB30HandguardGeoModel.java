/*
 * Gives GeckoLib a polymer handguard part for a scav. On each custom-animation pass, its kacvfg
 * bone is hidden unless the foregrip is fitted to the gun in the animatable's slot. The bone
 * toggle and the animation choice both go through heldStack, so they see one and the same stack.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

/**
 * B-30 polymer handguard; the KAC foregrip bone shows only when it is fitted to the held gun.
 */
public class ScavB30HandguardGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/scav_gear/handguard/b30.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74m_polymer.png");
    }

    @Override
    public void setCustomAnimations(ScavGearAnimatable animatable, long instanceId,
                                    software.bernie.geckolib.animation.AnimationState<ScavGearAnimatable> animationState) {
        // The base pass runs before the visibility change, so the bone state set here is the one
        // left in place.
        super.setCustomAnimations(animatable, instanceId, animationState);
        boolean fitted = KACVerticalForegripItem.isFittedTo(heldStack(animatable));
        // If the geometry has no kacvfg bone, the Optional is empty and nothing happens.
        getBone("kacvfg").ifPresent(b -> b.setHidden(!fitted));
    }

    private static ItemStack heldStack(ScavGearAnimatable animatable) {
        EquipmentSlotData slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // Null or empty slot data gives ItemStack.EMPTY rather than null, so both callers can pass
        // the result straight on.
        return slotData != null && !slotData.isEmpty()
                ? slotData.getItem().getItem().getStack()
                : ItemStack.EMPTY;
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        ItemStack stack = heldStack(animatable);
        // An empty stack means the scav-wide animation; any other stack resolves its own.
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
