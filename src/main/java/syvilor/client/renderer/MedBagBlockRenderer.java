package syvilor.client.renderer;

import syvilor.blocks.entity.MedBagBlockEntity;
import syvilor.client.model.MedBagGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the SMU06 medical bag, backed by [MedBagGeoModel].
public class MedBagBlockRenderer extends GeoBlockRenderer<MedBagBlockEntity> {

    public MedBagBlockRenderer() {
        super(new MedBagGeoModel());
    }
}
