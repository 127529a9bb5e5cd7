package syvilor.client.renderer;

import syvilor.blocks.entity.WoodenCrateBlockEntity;
import syvilor.client.model.WoodenCrateGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the wooden crate, backed by [WoodenCrateGeoModel].
public class WoodenCrateBlockRenderer extends GeoBlockRenderer<WoodenCrateBlockEntity> {

    public WoodenCrateBlockRenderer() {
        super(new WoodenCrateGeoModel());
    }
}
