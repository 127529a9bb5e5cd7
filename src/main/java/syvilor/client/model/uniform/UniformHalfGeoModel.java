package syvilor.client.model.uniform;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.uniform.LowerClothing;
import syvilor.uniform.UniformAssets;
import syvilor.uniform.UpperClothing;

import net.minecraft.resources.ResourceLocation;

/**
 * Geo model for one uniform half (upper or lower). The geo + texture resolve from the
 * character's side and clothing via {@link UniformAssets}; until a character supplies
 * them, bear + default clothing are used. Animations come from
 * {@link PlayerLayerGeoModel#resolveLayerAnimation}.
 */
public class UniformHalfGeoModel extends PlayerLayerGeoModel {

    /** Which half of the uniform this model renders. */
    public enum Half { UPPER, LOWER }

    private final Half half;

    /**
     * These defaults hold until prepare() sees a character with these values set. A field is only
     * overwritten by a non-null value, so a missing value keeps the last one seen.
     */
    private CharacterSide side = CharacterSide.BEAR;
    private UpperClothing upper = UpperClothing.DEFAULT;
    private LowerClothing lower = LowerClothing.DEFAULT;

    public UniformHalfGeoModel(Half half) {
        this.half = half;
    }

    /** Point the model at the given character's side and clothing. Null-safe. */
    public void prepare(CharacterData character) {
        // A null character leaves the previous side and clothing in place rather than resetting to
        // the defaults.
        if (character == null) {
            return;
        }
        // The getters below read these fields, so prepare() must run for the player being drawn
        // before the resources are fetched.
        if (character.getSide() != null) {
            this.side = character.getSide();
        }
        if (character.getUpperClothing() != null) {
            this.upper = character.getUpperClothing();
        }
        if (character.getLowerClothing() != null) {
            this.lower = character.getLowerClothing();
        }
    }

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // The half alone picks the clothing: UPPER never reads the lower clothing, and LOWER never
        // reads the upper.
        return half == Half.UPPER
                ? UniformAssets.upperGeo(side, upper)
                : UniformAssets.lowerGeo(side, lower);
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return half == Half.UPPER
                ? UniformAssets.upperTexture(side, upper)
                : UniformAssets.lowerTexture(side, lower);
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return resolveLayerAnimation(animatable);
    }
}
