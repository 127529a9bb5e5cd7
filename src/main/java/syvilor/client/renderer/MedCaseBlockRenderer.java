package syvilor.client.renderer;

import syvilor.blocks.entity.MedCaseBlockEntity;
import syvilor.client.model.MedCaseGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the medical case, backed by [MedCaseGeoModel].
public class MedCaseBlockRenderer extends GeoBlockRenderer<MedCaseBlockEntity> {

    public MedCaseBlockRenderer() {
        super(new MedCaseGeoModel());
    }
}
