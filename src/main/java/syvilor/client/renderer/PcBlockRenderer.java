package syvilor.client.renderer;

import syvilor.blocks.entity.PcBlockEntity;
import syvilor.client.model.PcGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the PC, backed by [PcGeoModel].
public class PcBlockRenderer extends GeoBlockRenderer<PcBlockEntity> {

    public PcBlockRenderer() {
        super(new PcGeoModel());
    }
}
