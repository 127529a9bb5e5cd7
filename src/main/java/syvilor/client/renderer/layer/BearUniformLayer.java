package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/**
 * Draws the BEAR uniform over players whose character is on the BEAR side, through
 * {@link UniformRenderer} and the body layer's animatable.
 */
public class BearUniformLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public BearUniformLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        CharacterData character = ClientPlayerData.resolveFor(player);
        if (character == null || character.getSide() != CharacterSide.BEAR) return;
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        // Same flip, shift and prone offset as the other body layers.
        poseStack.pushPose();
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0.0, -1.5, 0.0);
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);
        UniformRenderer.render(poseStack, animatable, buffer, packedLight, partialTick, character, false);
        poseStack.popPose();
    }

    /**
     * First person: the local character's uniform in the caller's pose, without the arms, which
     * the item renderers draw.
     */
    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer, int packedLight, float partialTick) {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null || character.getSide() != CharacterSide.BEAR) return;
        UniformRenderer.render(poseStack, animatable, buffer, packedLight, partialTick, character, true);
    }
}
