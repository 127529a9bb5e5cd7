/*
 * Supplies player-rig locations for the PBS-1 suppressor, where the geometry path depends on the
 * weapon stack last passed to setHost. A renderer should call setHost before each draw, because
 * the host is kept in the instance and read by getModelResource. Texture and animation do not
 * depend on the host.
 */
package syvilor.client.model.weapon.akm;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.renderer.weaponmod.PBS1SuppressorOverlay;
import syvilor.items.weaponmod.PBS1SuppressorItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Third-person (player-rig) model for the PBS-1 suppressor.
 *
 * <p>
 * The geo path is resolved from the host weapon set via {@link #setHost}.
 * </p>
 */
public class PBS1SuppressorTppGeoModel extends PlayerLayerGeoModel {

    /**
     * Starts empty, so a model queried before any setHost call resolves its path from an empty
     * stack.
     */
    private ItemStack host = ItemStack.EMPTY;

    public void setHost(ItemStack stack) {
        // Null is stored as ItemStack.EMPTY, so geoPath never receives a null host.
        this.host = stack == null ? ItemStack.EMPTY : stack;
    }

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                PBS1SuppressorItem.geoPath(host, "weapon/tpp_gun"));
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return PBS1SuppressorOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation
                .fromNamespaceAndPath("syvilor",
                        "animations/player_akm.animation.json"));
    }
}
