package syvilor.client.renderer;

import syvilor.blocks.entity.WeaponBox4x4BlockEntity;
import syvilor.client.model.WeaponBox4x4GeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the 4x4 weapon box, backed by [WeaponBox4x4GeoModel].
public class WeaponBox4x4BlockRenderer extends GeoBlockRenderer<WeaponBox4x4BlockEntity> {

    public WeaponBox4x4BlockRenderer() {
        super(new WeaponBox4x4GeoModel());
    }
}
