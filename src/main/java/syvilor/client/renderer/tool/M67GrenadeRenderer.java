package syvilor.client.renderer.tool;

import syvilor.client.model.tool.F1GrenadeModel;
import syvilor.items.tool.F1GrenadeItem;

import net.minecraft.resources.ResourceLocation;

/**
 * The M67 in hand: the F1 handling, clips and arms, with the M67's own geometry and texture.
 */
public class M67GrenadeRenderer extends F1GrenadeRenderer {

    public M67GrenadeRenderer() {
        super(new F1GrenadeModel() {
            @Override
            public ResourceLocation getModelResource(F1GrenadeItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/m67.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(F1GrenadeItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m67.png");
            }
        });
    }
}
