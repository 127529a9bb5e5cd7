package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.KACRISHandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class KACRISHandguardModel extends GeoModel<KACRISHandguardItem> {

    @Override
    public ResourceLocation getModelResource(KACRISHandguardItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/kac_ris.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(KACRISHandguardItem object) {
        // Geometry and texture paths are fixed; renaming either file under the syvilor
        // assets means changing these strings.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/kac_ris.png");
    }

    @Override
    public ResourceLocation getAnimationResource(KACRISHandguardItem object) {
        // No animation file is supplied for this handguard.
        return null;
    }
}
