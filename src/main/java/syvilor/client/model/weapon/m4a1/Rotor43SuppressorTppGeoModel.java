/*
 * Supplies GeckoLib with resources for a Rotor 43 suppressor layer on the player model, where
 * geometry and animation depend on a host weapon stack. setHost must be called before rendering;
 * the stack stays on the instance until replaced, so without a new call the previous host carries
 * over to the next render.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.items.firearm.M4A1Item;
import syvilor.items.weaponmod.Rotor43SuppressorItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class Rotor43SuppressorTppGeoModel extends PlayerLayerGeoModel {

    private ItemStack host = ItemStack.EMPTY;

    public void setHost(ItemStack host) {
        // Null becomes ItemStack.EMPTY so the getters can call host.getItem() without a null
        // check.
        this.host = host == null ? ItemStack.EMPTY : host;
    }

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                Rotor43SuppressorItem.geoPath(host, "weapon/tpp_gun"));
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/r43_556.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Any host that is not an M4A1Item, including EMPTY, gets the AKM clip.
        String clip = this.host.getItem() instanceof M4A1Item ? "animations/player_m4a1.animation.json" : "animations/player_akm.animation.json";
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor", clip));
    }
}
