package syvilor.client.renderer;

import syvilor.blocks.entity.SafeBlockEntity;
import syvilor.client.model.SafeGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the safe, backed by [SafeGeoModel].
public class SafeBlockRenderer extends GeoBlockRenderer<SafeBlockEntity> {

    public SafeBlockRenderer() {
        super(new SafeGeoModel());
    }
}
