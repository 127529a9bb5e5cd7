/*
 * Player-layer model for the AKS-74U muzzle brake. Its geometry path comes from the host weapon
 * stack, while its texture comes from the AKS-74U brake overlay and its animation from the shared
 * player_akm clips.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.renderer.weaponmod.AKS74UMuzzleBrakeOverlay;
import syvilor.items.weaponmod.AKS74UMuzzleBrakeItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class AKS74UMuzzleBrakeTppGeoModel extends PlayerLayerGeoModel {

    /**
     * The weapon stack whose brake geometry is chosen. A null argument to setHost becomes EMPTY,
     * so geoPath is never given null.
     */
    private ItemStack host = ItemStack.EMPTY;

    public void setHost(ItemStack host) {
        this.host = (host == null) ? ItemStack.EMPTY : host;
    }

    /**
     * The path is rebuilt on every call from the current host, so setHost must be called with the
     * right stack before rendering.
     */
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                AKS74UMuzzleBrakeItem.geoPath(host, "weapon/tpp_gun"));
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return AKS74UMuzzleBrakeOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_akm.animation.json"));
    }
}
