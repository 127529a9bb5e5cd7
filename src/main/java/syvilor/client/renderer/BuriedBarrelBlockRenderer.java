package syvilor.client.renderer;

import syvilor.blocks.entity.BuriedBarrelBlockEntity;
import syvilor.client.model.BuriedBarrelGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the buried barrel cache, backed by [BuriedBarrelGeoModel].
public class BuriedBarrelBlockRenderer extends GeoBlockRenderer<BuriedBarrelBlockEntity> {

    public BuriedBarrelBlockRenderer() {
        super(new BuriedBarrelGeoModel());
    }
}
