package syvilor.client.renderer;

import syvilor.blocks.entity.GroundCacheBlockEntity;
import syvilor.client.model.GroundCacheGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the ground cache, backed by [GroundCacheGeoModel].
public class GroundCacheBlockRenderer extends GeoBlockRenderer<GroundCacheBlockEntity> {

    public GroundCacheBlockRenderer() {
        super(new GroundCacheGeoModel());
    }
}
