package syvilor.client.renderer.weaponmod;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Per-bone texture override for the KAC foregrip bone {@code kacvfg}.
 */
public final class KACForegripTexture {

    private KACForegripTexture() {}

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath(
                    "syvilor", "textures/model/kac_vfg.png");

    /** Render type with the KAC foregrip texture for the {@code kacvfg}
     *  bone, or null for any other bone. */
    public static RenderType typeFor(GeoBone bone) {
        // Null tells the caller to keep the bone's usual render type. Only the exact name kacvfg
        // gets the foregrip texture.
        return "kacvfg".equals(bone.getName())
                ? RenderType.entityCutoutNoCull(TEXTURE)
                : null;
    }
}
