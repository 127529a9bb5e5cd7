package syvilor.client.renderer;

import syvilor.blocks.entity.ToolBoxBlockEntity;
import syvilor.client.model.ToolBoxGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the tool box, backed by [ToolBoxGeoModel].
public class ToolBoxBlockRenderer extends GeoBlockRenderer<ToolBoxBlockEntity> {

    public ToolBoxBlockRenderer() {
        super(new ToolBoxGeoModel());
    }
}
