/*
 * Reuses the AK-74 model's geometry, texture and bone logic, but picks its animation only by
 * foregrip. Either foregrip fitted to currentStack gives aks74u_vfg; otherwise it uses ak74, and a
 * null stack also gives ak74.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.items.firearm.AK74Item;

import net.minecraft.resources.ResourceLocation;

public class AK74MItemModel extends AK74ItemModel {

    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "animations/weapon/ak74.animation.json");

    private static final ResourceLocation ANIMATION_VFG = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "animations/weapon/aks74u_vfg.animation.json");

    public static ResourceLocation animation() {
        return currentStack != null && hasForegrip(currentStack) ? ANIMATION_VFG : ANIMATION;
    }

    /**
     * The parent's clip-set check calls this, so fitting or removing a foregrip resets the
     * controllers.
     */
    @Override
    public ResourceLocation getAnimationResource(AK74Item animatable) {
        return animation();
    }
}
