/*
 * Renders the Killa entity as a scav, with its own geo model and a wider shadow.
 */
package syvilor.client.renderer;

import syvilor.client.model.KillaGeoModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class KillaRenderer extends ScavRenderer {
    public KillaRenderer(EntityRendererProvider.Context context) {
        super(context, new KillaGeoModel());
        this.shadowRadius = 0.5F;
    }
}
