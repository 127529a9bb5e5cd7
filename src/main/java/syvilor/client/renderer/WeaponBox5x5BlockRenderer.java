package syvilor.client.renderer;

import syvilor.blocks.entity.WeaponBox5x5BlockEntity;
import syvilor.client.model.WeaponBox5x5GeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the 5x5 weapon box, backed by [WeaponBox5x5GeoModel].
public class WeaponBox5x5BlockRenderer extends GeoBlockRenderer<WeaponBox5x5BlockEntity> {

    public WeaponBox5x5BlockRenderer() {
        super(new WeaponBox5x5GeoModel());
    }
}
