package syvilor.client.renderer;

import syvilor.blocks.entity.FilingCabinetBlockEntity;
import syvilor.client.model.FilingCabinetGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the filing cabinet, backed by [FilingCabinetGeoModel].
public class FilingCabinetBlockRenderer extends GeoBlockRenderer<FilingCabinetBlockEntity> {

    public FilingCabinetBlockRenderer() {
        super(new FilingCabinetGeoModel());
    }
}
