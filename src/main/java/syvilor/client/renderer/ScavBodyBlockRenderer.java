package syvilor.client.renderer;

import syvilor.blocks.entity.ScavBodyBlockEntity;
import syvilor.client.model.ScavBodyGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// BlockEntity renderer for scav corpses, backed by [ScavBodyGeoModel].
public class ScavBodyBlockRenderer extends GeoBlockRenderer<ScavBodyBlockEntity> {

    /**
     * The GeoModel supplies the geometry, texture and animation for every scav corpse.
     */
    public ScavBodyBlockRenderer() {
        super(new ScavBodyGeoModel());
    }
}
