package syvilor.client.renderer.tool;

import syvilor.entity.M67GrenadeProjectile;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** The M67 in flight: drawn like the F1, with its own item model. */
public class M67GrenadeEntityRenderer extends F1GrenadeEntityRenderer<M67GrenadeProjectile> {

    public M67GrenadeEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
