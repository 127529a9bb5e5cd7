/*
 * Resolves MolotArms16BarrelItem to barrel geometry and the ar-15_barrel.png texture with no
 * animation file; the geometry file name differs from the class name, so search by path rather
 * than by class when renaming.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.MolotArms16BarrelItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MolotArms16BarrelModel extends GeoModel<MolotArms16BarrelItem> {
    @Override
    public ResourceLocation getModelResource(MolotArms16BarrelItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/barrel/adar_16.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MolotArms16BarrelItem object) {
        // Uses ar-15_barrel.png, not the m4a1.png sheet that AR15Barrel145Model paints from.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ar-15_barrel.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MolotArms16BarrelItem object) {
        return null;
    }
}
