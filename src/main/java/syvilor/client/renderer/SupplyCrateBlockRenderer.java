package syvilor.client.renderer;

import syvilor.blocks.entity.SupplyCrateBlockEntity;
import syvilor.client.model.SupplyCrateGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the supply crate, backed by [SupplyCrateGeoModel].
public class SupplyCrateBlockRenderer extends GeoBlockRenderer<SupplyCrateBlockEntity> {

    public SupplyCrateBlockRenderer() {
        super(new SupplyCrateGeoModel());
    }
}
