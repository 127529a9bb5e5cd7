package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.Maska1SchFaceShieldItem;

import net.minecraft.resources.ResourceLocation;

/**
 * Item form of the 1SCH face shield. It has its own geo mesh and shares the 1SCH mask texture.
 */
public class Maska1SchFaceShieldModel extends FrozenGuiGeoModel<Maska1SchFaceShieldItem> {

    @Override
    public ResourceLocation getModelResource(Maska1SchFaceShieldItem animatable) {
        // This shield has its own mesh under the visor folder, separate from the helmet's mesh.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/moding/visor/1sch_fs.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Maska1SchFaceShieldItem animatable) {
        // Reuses the 1SCH mask texture, so editing that texture also changes how this shield
        // looks.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/maska_1sch_ke.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Maska1SchFaceShieldItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }
}
