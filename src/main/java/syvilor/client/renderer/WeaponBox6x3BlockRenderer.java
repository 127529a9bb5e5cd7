package syvilor.client.renderer;

import syvilor.blocks.entity.WeaponBox6x3BlockEntity;
import syvilor.client.model.WeaponBox6x3GeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/// Block-entity renderer for the 6x3 weapon box, backed by [WeaponBox6x3GeoModel].
public class WeaponBox6x3BlockRenderer extends GeoBlockRenderer<WeaponBox6x3BlockEntity> {

    public WeaponBox6x3BlockRenderer() {
        super(new WeaponBox6x3GeoModel());
    }
}
