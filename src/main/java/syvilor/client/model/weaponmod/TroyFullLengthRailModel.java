/*
 * Gives GeckoLib constant resource locations for the TroyFullLengthRailItem: geometry under the
 * gas_block folder and the ak74m_polymer texture.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.TroyFullLengthRailItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Troy Combo Transformer für AK-74M
 */
public class TroyFullLengthRailModel extends GeoModel<TroyFullLengthRailItem> {
    @Override
    public ResourceLocation getModelResource(TroyFullLengthRailItem animatable) {
        // The path is resolved inside the syvilor namespace, so the file must sit under that
        // namespace's geo/weapon/moding/gas_block folder.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/gas_block/troy_combo.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TroyFullLengthRailItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74m_polymer.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TroyFullLengthRailItem animatable) {
        return null;
    }
}
