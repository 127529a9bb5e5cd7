/*
 * Draws a character's uniform in two halves, each a shared static model paired with its own body
 * renderer. render fills the upper model from the character, sets which bone groups show, and
 * draws it. Unless the outfit is one-piece, it then does the same for the lower model. Both models
 * are reused on every call, so hidden flags carry over between calls and each pass sets them again
 * before drawing.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.uniform.UniformHalfGeoModel;
import syvilor.uniform.UniformAssets;

import net.minecraft.client.renderer.MultiBufferSource;

public final class UniformRenderer {

    private UniformRenderer() {}

    private static final UniformHalfGeoModel UPPER_MODEL = new UniformHalfGeoModel(UniformHalfGeoModel.Half.UPPER);
    private static final UniformHalfGeoModel LOWER_MODEL = new UniformHalfGeoModel(UniformHalfGeoModel.Half.LOWER);

    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer UPPER_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(UPPER_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer LOWER_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(LOWER_MODEL);

    public static void render(PoseStack poseStack, PlayerStanceAnimatable animatable,
                              MultiBufferSource buffer, int packedLight, float partialTick,
                              CharacterData character, boolean hideArms) {
        // With no character or no side there is nothing to choose assets by, so nothing is drawn.
        if (character == null || character.getSide() == null) return;

        UPPER_MODEL.prepare(character);

        // One-piece uniforms show their lower bones on the upper model, so the lower model is skipped.
        boolean onePiece = UniformAssets.isOnePiece(character.getSide(), character.getUpperClothing(), character.getLowerClothing());
        setHidden(UPPER_MODEL, UniformAssets.LOWER_BONES, !onePiece);
        // Upper bones are shown again explicitly because a flag left over from an earlier call
        // would otherwise persist.
        setHidden(UPPER_MODEL, UniformAssets.UPPER_BONES, false);

        if (hideArms) {
            UPPER_MODEL.getBone("Left Arm").ifPresent(b -> b.setHidden(true));
            UPPER_MODEL.getBone("Right Arm").ifPresent(b -> b.setHidden(true));
        }

        UPPER_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);

        // A one-piece outfit stops here, so the lower model keeps whatever state its last pass
        // set.
        if (onePiece) return;

        LOWER_MODEL.prepare(character);
        // Hiding the upper bones on the lower model keeps the two passes from drawing the same
        // parts twice.
        setHidden(LOWER_MODEL, UniformAssets.UPPER_BONES, true);
        setHidden(LOWER_MODEL, UniformAssets.LOWER_BONES, false);

        LOWER_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
    }

    private static void setHidden(UniformHalfGeoModel model, String[] bones, boolean hidden) {
        for (String bone : bones) {
            model.getBone(bone).ifPresent(b -> b.setHidden(hidden));
        }
    }
}
