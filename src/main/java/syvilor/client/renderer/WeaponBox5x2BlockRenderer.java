package syvilor.client.renderer;

import syvilor.blocks.entity.WeaponBox5x2BlockEntity;
import syvilor.client.model.WeaponBox5x2GeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the 5x2 weapon box, backed by [WeaponBox5x2GeoModel].
public class WeaponBox5x2BlockRenderer extends GeoBlockRenderer<WeaponBox5x2BlockEntity> {

    public WeaponBox5x2BlockRenderer() {
        super(new WeaponBox5x2GeoModel());
    }
}
