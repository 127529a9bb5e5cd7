/*
 * Renders the B-11 handguard on a scav and shows its foregrip only when fitted. Geometry and
 * texture are fixed. The animation follows the item in the animatable's equipment slot, or the
 * scav when that slot is empty, and each custom-animation pass re-checks the same stack for a KAC
 * vertical foregrip to set the kacvfg bone's visibility.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * B-11 handguard model for the Scav render layer. Shows the {@code kacvfg}
 * bone only when a KAC vertical foregrip is fitted to the held weapon.
 */
public class ScavAKS74UB11HandguardGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/handguard/b11.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/b11.png");
    }

    @Override
    public void setCustomAnimations(ScavGearAnimatable animatable, long instanceId,
                                    AnimationState<ScavGearAnimatable> animationState) {
        // The base custom handling runs before the bone visibility is changed.
        super.setCustomAnimations(animatable, instanceId, animationState);
        var slot = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // A null or empty slot gives ItemStack.EMPTY, so the foregrip check always receives a
        // non-null stack.
        ItemStack held = (slot != null && !slot.isEmpty())
                ? slot.getItem().getItem().getStack() : ItemStack.EMPTY;
        boolean vfg = KACVerticalForegripItem.isFittedTo(held);
        // Visibility is reset on every call, so the bone hides again once the foregrip is removed.
        // Geometry without a kacvfg bone is left untouched.
        getBone("kacvfg").ifPresent(b -> b.setHidden(!vfg));
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slot = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // Same slot-to-stack step as above, used here to pick the animation.
        ItemStack stack = (slot != null && !slot.isEmpty())
                ? slot.getItem().getItem().getStack() : ItemStack.EMPTY;
        // An empty stack falls back to the scav-wide animation; a held stack resolves its own.
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
