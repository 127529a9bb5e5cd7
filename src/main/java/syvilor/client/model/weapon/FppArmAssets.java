package syvilor.client.model.weapon;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.uniform.UniformAssets;

import net.minecraft.resources.ResourceLocation;

/**
 * Swaps the first-person arm geo/texture for the local character's upper-clothing uniform,
 * via {@link UniformAssets}.
 */
public final class FppArmAssets {

    /**
     * Static helpers only.
     */
    private FppArmAssets() {}

    /**
     * The first-person arm geo for the character's upper-clothing uniform, or
     * {@code fallback} (unchanged) when no character/side is known.
     */
    public static ResourceLocation geo(ResourceLocation fallback) {
        // Reads the local character on every call, so a change of character or clothing shows
        // without any cache to clear.
        CharacterData character = ClientPlayerData.getCharacter();
        // Only the side is required. Upper clothing is not checked here and is passed to
        // UniformAssets as returned.
        if (character == null || character.getSide() == null) {
            return fallback;
        }
        return UniformAssets.armGeo(character.getSide(), character.getUpperClothing());
    }

    /**
     * The upper-clothing uniform texture for the character, or {@code fallback} (unchanged)
     * when no character/side is known.
     */
    public static ResourceLocation texture(ResourceLocation fallback) {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null || character.getSide() == null) {
            return fallback;
        }
        return UniformAssets.upperTexture(character.getSide(), character.getUpperClothing());
    }
}
