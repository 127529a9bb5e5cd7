/*
 * Gives GeckoLib the XPS3-2 sight geometry and xps32.png texture with no animation, and adds a
 * static helper that returns a fixed set of bones on any GeoModel to a neutral pose, so transforms
 * left from an earlier frame or model do not carry over.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.EOTechXPS32Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class EOTechXPS32Model extends GeoModel<EOTechXPS32Item> {

    @Override
    public ResourceLocation getModelResource(EOTechXPS32Item object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/scopes/xps3_2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(EOTechXPS32Item object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/xps32.png");
    }

    @Override
    public ResourceLocation getAnimationResource(EOTechXPS32Item object) {
        return null;
    }

    /**
     * For each name in SHARED_ROOT_BONES, sets rotation and position to 0, scale to 1 and unhides
     * the bone; names the model lacks are skipped quietly by ifPresent, so any GeoModel may be
     * passed.
     */
    public static void resetSharedRoots(GeoModel<?> model) {
        for (String bone : SHARED_ROOT_BONES) {
            model.getBone(bone).ifPresent(b -> {
                b.setRotX(0.0F);
                b.setRotY(0.0F);
                b.setRotZ(0.0F);
                b.setPosX(0.0F);
                b.setPosY(0.0F);
                b.setPosZ(0.0F);
                b.setScaleX(1.0F);
                b.setScaleY(1.0F);
                b.setScaleZ(1.0F);
                b.setHidden(false);
            });
        }
    }

    /**
     * Bones the helper resets; adding a name here resets that bone too, and a name absent from a
     * given model has no effect.
     */
    private static final String[] SHARED_ROOT_BONES = {
            "Waist",
            "Body",
            "Right Arm",
            "gun"
    };
}
