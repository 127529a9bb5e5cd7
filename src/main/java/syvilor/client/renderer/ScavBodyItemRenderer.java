package syvilor.client.renderer;

import syvilor.client.model.ScavBodyItemModel;
import syvilor.items.ScavBodyItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/// Item renderer for the scav body, backed by [ScavBodyItemModel].
public class ScavBodyItemRenderer extends GeoItemRenderer<ScavBodyItem> {

    public ScavBodyItemRenderer() {
        super(new ScavBodyItemModel());
    }
}
