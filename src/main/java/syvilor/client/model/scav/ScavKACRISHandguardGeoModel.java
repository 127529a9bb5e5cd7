/*
 * Renders the KAC RIS handguard on a scav from a fixed geo model and texture. On each animation
 * pass it shows or hides the foregrip bone, depending on whether KACVerticalForegripItem reports a
 * foregrip fitted to the stack in the animatable's equipment slot. The animation file comes from
 * that stack, or from the scav when the slot is empty.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/** Scav-rig model of the KAC RIS — the vertical foregrip shown only when fitted to it. */
public class ScavKACRISHandguardGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/handguard/kac_ris.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/kac_ris.png");
    }

    @Override
    public void setCustomAnimations(ScavGearAnimatable animatable, long instanceId,
                                    AnimationState<ScavGearAnimatable> animationState) {
        // Runs the base GeckoLib step first, then applies the visibility override.
        super.setCustomAnimations(animatable, instanceId, animationState);
        boolean fitted = KACVerticalForegripItem.isFittedTo(heldStack(animatable));
        // Set both ways on every call, so the bone shows again once a foregrip is fitted; if the
        // model has no kacvfg bone, the Optional is empty and nothing changes.
        getBone("kacvfg").ifPresent(b -> b.setHidden(!fitted));
    }

    /**
     * Null or empty slot data gives ItemStack.EMPTY, so callers never receive null.
     */
    private static net.minecraft.world.item.ItemStack heldStack(ScavGearAnimatable animatable) {
        var slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        return slotData == null || slotData.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : slotData.getItem().getItem().getStack();
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        var stack = (slotData == null || slotData.isEmpty())
                ? net.minecraft.world.item.ItemStack.EMPTY
                : slotData.getItem().getItem().getStack();
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
