package syvilor.client.renderer;

import syvilor.client.model.AmmoBoxItemModel;
import syvilor.items.AmmoBoxItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/// Item renderer for the ammo box, backed by [AmmoBoxItemModel].
public class AmmoBoxItemRenderer extends GeoItemRenderer<AmmoBoxItem> {

    public AmmoBoxItemRenderer() {
        super(new AmmoBoxItemModel());
    }
}
