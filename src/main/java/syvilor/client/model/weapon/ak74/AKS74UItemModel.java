/*
 * Reuses the AK-74 model's geometry, texture and bone logic, but picks the AKS-74U animation set.
 * Only the KAC vertical foregrip switches to the VFG set.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.items.firearm.AK74Item;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;

public class AKS74UItemModel extends AK74ItemModel {

    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "animations/weapon/aks74u.animation.json");

    private static final ResourceLocation ANIMATION_VFG = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "animations/weapon/aks74u_vfg.animation.json");

    /**
     * Unlike the parent's fppAnimation, a fitted CAF wooden foregrip does not count here and keeps
     * the plain aks74u set.
     */
    public static ResourceLocation animation() {
        return currentStack != null && KACVerticalForegripItem.isFittedTo(currentStack)
                ? ANIMATION_VFG
                : ANIMATION;
    }

    @Override
    public ResourceLocation getAnimationResource(AK74Item animatable) {
        return animation();
    }
}
