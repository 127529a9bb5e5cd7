/*
 * Renders a separate grenade mesh and texture in each player's hand using the body layer's
 * animatable, so it moves with that player's body pose. Players without an animatable, or not
 * holding a grenade, are skipped.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the grenade in the hand of a player holding one in third person. It shares the body's
 * animation state, so the grenade follows the arm through the draw, the armed hold and the throw.
 */
public class GrenadeTppLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final PlayerLayerGeoModel GRENADE_MODEL = new PlayerLayerGeoModel() {
        @Override
        public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/f1.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/f1.png");
        }

        @Override
        public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
            // The same file the body plays while a grenade is held.
            return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_f1.animation.json");
        }
    };
    /**
     * The one-argument constructor uses instance id offset 0, the same as the body renderer, so
     * the grenade shares the body's animation manager instead of getting its own controllers.
     */
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer GRENADE_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(GRENADE_MODEL);

    public GrenadeTppLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        // The animatable stays null until the body layer has drawn this player, so no grenade is
        // drawn before the body exists.
        if (animatable == null || !animatable.isHoldingGrenade()) return;

        poseStack.pushPose();
        // Same frame as the body layer; without it the grenade would sit apart from the hand.
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0, -1.5, 0);
        // Lowers by PRONE_DROP times prone progress, e.g. -0.7 × 0.5 = -0.35 halfway down, to stay
        // with a prone body.
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);
        // PlayerBodyRenderer's preRender only scales, so this pose alone places the grenade.
        GRENADE_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        poseStack.popPose();
    }
}
