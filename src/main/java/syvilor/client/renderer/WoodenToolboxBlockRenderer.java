package syvilor.client.renderer;

import syvilor.blocks.entity.WoodenToolboxBlockEntity;
import syvilor.client.model.WoodenToolboxGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the wooden toolbox, backed by [WoodenToolboxGeoModel].
public class WoodenToolboxBlockRenderer extends GeoBlockRenderer<WoodenToolboxBlockEntity> {

    public WoodenToolboxBlockRenderer() {
        super(new WoodenToolboxGeoModel());
    }
}
