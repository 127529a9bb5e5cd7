package syvilor.client.renderer;

import syvilor.blocks.entity.JacketBlockEntity;
import syvilor.client.model.JacketGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the jacket, backed by [JacketGeoModel].
public class JacketBlockRenderer extends GeoBlockRenderer<JacketBlockEntity> {

    public JacketBlockRenderer() {
        super(new JacketGeoModel());
    }
}
