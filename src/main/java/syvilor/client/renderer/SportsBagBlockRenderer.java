package syvilor.client.renderer;

import syvilor.blocks.entity.SportsBagBlockEntity;
import syvilor.client.model.SportsBagGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the sports bag, backed by [SportsBagGeoModel].
public class SportsBagBlockRenderer extends GeoBlockRenderer<SportsBagBlockEntity> {

    public SportsBagBlockRenderer() {
        super(new SportsBagGeoModel());
    }
}
