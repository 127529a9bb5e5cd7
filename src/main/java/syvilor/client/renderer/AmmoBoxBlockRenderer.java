package syvilor.client.renderer;

import syvilor.blocks.entity.AmmoBoxBlockEntity;
import syvilor.client.model.AmmoBoxGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the ammo box, backed by [AmmoBoxGeoModel].
public class AmmoBoxBlockRenderer extends GeoBlockRenderer<AmmoBoxBlockEntity> {

    /**
     * The GeoModel supplies the geometry, texture and animation for every ammo box.
     */
    public AmmoBoxBlockRenderer() {
        super(new AmmoBoxGeoModel());
    }
}
